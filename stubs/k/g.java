/*
 * Stand-in for a minified library name: a cascading popup, with its hover handler and the menus
 * it shows.
 */
package k;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class g {
    public final Handler f = new Handler(Looper.getMainLooper());
    public final List<Object> h = new ArrayList<>();
}
