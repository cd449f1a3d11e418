// Stand-in for the custom horizontal list library: a horizontal RecyclerView with a snap helper.
package net.bplaced.greench.customlist;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Installs its own horizontal LinearLayoutManager and attaches a LinearSnapHelper when
 * constructed.
 */
public class CustomHorizontalList extends RecyclerView {
    private final SnapHelper snapHelper = new LinearSnapHelper();

    public CustomHorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public SnapHelper getSnapHelper() {
        return snapHelper;
    }
}
