// Stand-in for the DiscreteScrollView library: a horizontal RecyclerView that snaps one item to its
// centre, keeps it as the current item, tells its OnItemChangedListeners once laid out and whenever
// the snapped item changes, and has its item transformer scale the items as they scroll.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.scrollview.LayoutManagerHelper;
import app.scrollview.RecyclerMessageIds;
import app.scrollview.transform.Pivotable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the snapped item's adapter position in currentItem. It calls the OnItemChangedListeners
 * after the first layout, and again when a scroll settles on a different item. Unlike the library,
 * which uses its own layout manager, it uses a LinearLayoutManager and pads the list by half its
 * width so that any item can reach the centre.
 */
public class DiscreteScrollView extends RecyclerView {
    private final List<OnItemChangedListener<ViewHolder>> onItemChangedListeners = new ArrayList<>();
    private final SnapHelper snapHelper = new LinearSnapHelper();
    private final LayoutManagerHelper layoutHelper;
    private Pivotable itemTransformer;
    private int itemTransitionTimeMillis = 150;
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        return itemTransitionTimeMillis;
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }

            @Override
            public void onLayoutChildren(Recycler recycler, State state) {
                super.onLayoutChildren(recycler, state);
                // the items start at the centre; at rest, the nearest one moves onto it, as after a snap
                View nearest = state.isPreLayout() || getScrollState() != SCROLL_STATE_IDLE ? null : snapHelper.findSnapView(this);
                if (nearest != null) {
                    scrollHorizontallyBy(snapHelper.calculateDistanceToFinalSnap(this, nearest)[0], recycler, state);
                }
            }

            @Override
            public void onLayoutCompleted(State state) {
                super.onLayoutCompleted(state);
                transformItems();
                if (currentItem == NO_POSITION && getItemCount() > 0) {
                    post(() -> updateCurrentItem(false));
                }
            }
        });
        layoutHelper = new LayoutManagerHelper(getLayoutManager());
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        throw new IllegalArgumentException(getContext().getString(RecyclerMessageIds.dsv_ex_msg_dont_set_lm));
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        currentItem = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // half the width on each side, so that the first and the last item can reach the centre
        setPadding(w / 2, 0, w / 2, 0);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem(true);
        }
    }

    private void updateCurrentItem(boolean fromSnap) {
        View snapView = fromSnap ? snapHelper.findSnapView(getLayoutManager()) : null;
        int position = snapView != null ? getChildAdapterPosition(snapView) : Math.max(currentItem, 0);
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder == null || (fromSnap && position == currentItem)) {
            return;
        }
        currentItem = position;
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < layoutHelper.getChildCount(); i++) {
            View child = layoutHelper.getChildAt(i);
            float offset = ((child.getLeft() + child.getRight()) / 2f - center) / Math.max(child.getWidth(), 1);
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, offset)));
        }
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public void setItemTransformer(Pivotable transformer) {
        itemTransformer = transformer;
        transformItems();
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        onItemChangedListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    /**
     * This interface is only declared here: nothing registers or calls it. The library instead
     * offers addScrollStateChangeListener and reports the start, progress and end of each scroll
     * through this interface.
     */
    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentIndex, int newIndex, @Nullable T currentHolder, @Nullable T newCurrent);
    }
}
