/*
 * Stand-in for a library class that no library serves under a public name: run when the pointer
 * rests on a popup menu item; it closes the menu shown after the hovered one.
 */
package cascading;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public class HoverCloseTask implements Runnable {
    public final Object owner;
    public final CascadingMenuInfo next;
    public final MenuItem item;
    public final MenuBuilder menu;

    public HoverCloseTask(Object owner, CascadingMenuInfo next, MenuItem item, MenuBuilder menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close(false);
        }
    }
}
