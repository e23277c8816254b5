/*
 * Stand-in for a library class that no library serves under a public name: one menu shown by a
 * cascading popup.
 */
package cascading;

import androidx.appcompat.view.menu.MenuBuilder;

public class CascadingMenuInfo {
    public final MenuBuilder menu;

    public CascadingMenuInfo(MenuBuilder menu) {
        this.menu = menu;
    }
}
