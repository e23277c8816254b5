/*
 * Stand-in for a minified library name: a list's layout manager, and a child's adapter position.
 */
package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LayoutManager {
    public final RecyclerView.LayoutManager manager;

    public LayoutManager(RecyclerView.LayoutManager manager) {
        this.manager = manager;
    }

    public int getChildCount() {
        return manager.getChildCount();
    }

    public static int getPosition(View child) {
        return ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
    }
}
