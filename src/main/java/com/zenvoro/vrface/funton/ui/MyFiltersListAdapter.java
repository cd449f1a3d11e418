/*
 * Each row shows its thumbnail, loaded by Glide from Constant.thumbimage_url plus the item's path,
 * and passes taps to applyEffect. Ready effects are reported to listener by their folder name.
 * Downloads report through the hosting activity's mPb progress bar and mTxtProgress text.
 */
package com.zenvoro.vrface.funton.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.loadfromapi.DownloadFFMPEGZip;
import com.zenvoro.vrface.funton.utils.Constant;

import java.io.File;
import java.util.List;

import net.bplaced.greench.customlist.CustomHorizontalList;

/**
 * The effects of one category. Tapping one applies it when its folder is present, else downloads
 * its zip first; isDownloading lets only one download run at a time.
 */
public class MyFiltersListAdapter extends RecyclerView.Adapter<MyFiltersListAdapter.ViewHolder> {
    /**
     * Static, so it is shared by every adapter instance; set true when a download starts.
     */
    public static boolean isDownloading;
    public final List<ListFilters> items;
    public final CustomHorizontalList list;
    public final Context context;
    public final DownloadFFMPEGZip.DownloadCompletionInterface listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;

        public ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
        }
    }

    public MyFiltersListAdapter(List<ListFilters> items, CustomHorizontalList list, Context context,
                                DownloadFFMPEGZip.DownloadCompletionInterface listener) {
        this.items = items;
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListFilters item = items.get(position);
        // The URL is thumbimage_url, a slash and thumbImage, so thumbImage is a path relative to
        // that base.
        Glide.with(context).load(Constant.thumbimage_url + "/" + item.thumbImage).into(holder.thumb);
        // The lambda captures the item bound now, so a recycled holder gets a new listener for its
        // new item.
        holder.thumb.setOnClickListener(v -> applyEffect(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The effect's folder is named as its thumbnail, without folder and extension. */
    public void applyEffect(ListFilters item) {
        // Example: "thumbs/cat.png" gives "cat". thumbImage must have a dot after its last slash,
        // or substring throws.
        String name = item.thumbImage.substring(item.thumbImage.lastIndexOf("/") + 1);
        name = name.substring(0, name.lastIndexOf("."));
        if (new File(Constant.getFolder(context), name).exists()) {
            listener.onDownloadComplete(name);
        } else if (!isDownloading) {
            isDownloading = true;
            // context must be an Activity, since the progress views are looked up in it; any other
            // Context throws ClassCastException.
            Activity activity = (Activity) context;
            // The task gets two parameters: the zip URL and the target path, a Zipfolder entry in
            // the effects folder.
            new DownloadFFMPEGZip(activity.findViewById(R.id.mPb), activity.findViewById(R.id.mTxtProgress), listener, context)
                    .execute(Constant.thumbimage_url + "/" + item.zipFile, new File(Constant.getFolder(context), "Zipfolder").toString());
        }
    }
}
