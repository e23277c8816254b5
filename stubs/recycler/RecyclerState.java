/*
 * Stand-in for a minified library name: the item count of a RecyclerView's state.
 */
package recycler;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerState {
    public final RecyclerView.State state;

    public RecyclerState(RecyclerView.State state) {
        this.state = state;
    }

    public int getItemCount() {
        return state.getItemCount();
    }
}
