/*
 * Wraps a RecyclerView.LayoutManager and forwards child-count, child-lookup and item-count queries
 * to it, adding a bulk removal of every attached child view.
 */
package app.scrollview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutManagerHelper {

    public RecyclerView.LayoutManager layoutManager;

    /**
     * Initialises the helper
     *
     * @param layoutManager The LayoutManager
     */
    public LayoutManagerHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void removeAllViews() {
        RecyclerView.LayoutManager lm = layoutManager;
        int count = lm.getChildCount();
        // Removes from the last index down, so each removal leaves the indexes still to be visited
        // unchanged; counting up would skip children as later ones shift down.
        for (int i = count - 1; i >= 0; i--) {
            lm.removeViewAt(i);
        }
    }

    public View getChildAt(int position) {
        return layoutManager.getChildAt(position);
    }

    public int getChildCount() {
        return layoutManager.getChildCount();
    }

    public int getItemCount() {
        return layoutManager.getItemCount();
    }
}
