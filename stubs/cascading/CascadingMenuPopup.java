/*
 * Stand-in for a library class that no library serves under a public name: a cascading popup,
 * with its hover handler and the menus it shows.
 */
package cascading;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CascadingMenuPopup {
    public final Handler subMenuHoverHandler = new Handler(Looper.getMainLooper());
    public final List<Object> showingMenus = new ArrayList<>();
}
