/*
 * Stand-in for a minified library name: a menu of a cascading popup.
 */
package k;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

public class m_2 extends MenuBuilder {
    public m_2(Context context) {
        super(context);
    }
}
