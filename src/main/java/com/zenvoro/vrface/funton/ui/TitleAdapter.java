/*
 * Binds a list of Category names into a row of titles and highlights one selected position in red,
 * with the others in translucent white. Tapping a title makes it the selection, smooth-scrolls the
 * attached RecyclerView to it, and rebinds every row. The ViewHolder also implements
 * DiscreteScrollView item-change and scroll listeners that log events and whiten the current title
 * during a scroll.
 */
package com.zenvoro.vrface.funton.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.pojo.Category;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.ViewHolder> {

    /**
     * Index drawn in the highlight colour. It starts at 0, so the first title is selected before
     * any tap, and only tap handlers change it.
     */
    public int mSelectedPos = 0;
    /**
     * Saved in onAttachedToRecyclerView because the click handler needs the list to scroll.
     */
    public RecyclerView parentRecycler;
    public int selectedItem;
    public List<Category> data;
    public Context context;

    /**
     * These listener methods take effect only when the holder is registered with a
     * DiscreteScrollView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            DiscreteScrollView.OnItemChangedListener<ViewHolder>,
            DiscreteScrollView.ScrollStateChangeListener<ViewHolder> {

        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt);

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void onCurrentItemChanged(@Nullable ViewHolder viewHolder, int adapterPosition) {
            Log.e("SURU", "onScroll: onCurrentItemChanged " + adapterPosition);
        }

        @Override
        public void onScroll(float scrollPosition, int currentIndex, int newIndex, @Nullable ViewHolder currentHolder, @Nullable ViewHolder newCurrent) {
            Log.e("SURU", "onScroll: " + currentIndex);
            // Resets the title colour to white while scrolling.
            currentHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }

        @Override
        public void onScrollEnd(@NonNull ViewHolder currentItemHolder, int adapterPosition) {
            Log.e("SURU", "onScroll: onScrollEnd" + adapterPosition);
        }

        @Override
        public void onScrollStart(@NonNull ViewHolder currentItemHolder, int adapterPosition) {
            Log.e("SURU", "onScroll: onScrollStart" + adapterPosition);
        }

    }

    public TitleAdapter(Context context, List<Category> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        parentRecycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Category item = data.get(position);
        holder.textView.setText(item.getName());

        if (mSelectedPos == position) {
            // Highlight the selected title
            holder.textView.setTextColor(Color.parseColor("#FA4251"));
        } else {
            holder.textView.setTextColor(Color.parseColor("#99FFFFFF"));
        }

        // A new listener is set on each bind, capturing the position from that bind.
        holder.itemView.findViewById(R.id.txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentRecycler.smoothScrollToPosition(position);
                // Updating old as well as new positions
                mSelectedPos = position;
                // The previous selection is not saved, so every row is rebound. For example,
                // tapping row 3 while row 0 is selected sets mSelectedPos to 3; row 0 is redrawn
                // as #99FFFFFF and row 3 as #FA4251.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new ViewHolder(inflater.inflate(R.layout.title_item, parent, false));
    }

}
