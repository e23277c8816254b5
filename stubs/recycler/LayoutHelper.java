/*
 * Stand-in for a minified library name: the measurements of a list along its orientation.
 */
package recycler;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;

public final class LayoutHelper {
    public final OrientationHelper helper;

    public LayoutHelper(OrientationHelper helper) {
        this.helper = helper;
    }

    public int getDecoratedStart(View view) {
        return helper.getDecoratedStart(view);
    }

    public int getDecoratedEnd(View view) {
        return helper.getDecoratedEnd(view);
    }

    public int getStartAfterPadding() {
        return helper.getStartAfterPadding();
    }

    public int getTotalSpace() {
        return helper.getTotalSpace();
    }
}
