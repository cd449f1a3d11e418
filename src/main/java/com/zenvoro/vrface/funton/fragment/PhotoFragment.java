/*
 * Shows saved photos in a grid, newest first. Tapping a thumbnail may show an interstitial ad
 * before a viewer opens, and each cell's menu can delete or share its file. The paths live in the
 * static photoPaths list, which onResume rebuilds and onDestroy clears, and the adapter reads it
 * by index for its count, thumbnails and actions, so the list and the grid have to change
 * together. A tap stores its index in the adapter's Position field, which getNextActivity reads
 * once the ad step ends.
 */
package com.zenvoro.vrface.funton.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import app.support.helpers.FileUriHelper;
import app.video.MediaPaths;

import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.ads.BannerAndFullAD;
import com.zenvoro.vrface.funton.ui.ViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PhotoFragment extends Fragment {
    /**
     * Static, so the list is shared by every instance and outlives a single fragment; the adapter
     * and the delete action both work on it directly.
     */
    public static ArrayList<String> photoPaths = new ArrayList<>();
    public ImageAdapter imageAdapter;
    public GridView imagegrid;
    /**
     * Holds the last folder listing and is overwritten on each rescan.
     */
    public File[] listFile;
    public View view;
    public TextView noimage;

    /**
     * Rebuilds photoPaths from scratch, from the photo folder that the renderer saves to.
     */
    public void getFromSdcard() {
        // Clearing first means a missing or unreadable folder leaves an empty list, which shows
        // the "no image" view.
        photoPaths.clear();
        File file = MediaPaths.photoFolder(getContext());
        // listFiles gives null when the folder can't be read, e.g. without the storage permission.
        if (file != null && file.isDirectory() && (listFile = file.listFiles()) != null) {
            // newest files first
            Arrays.sort(listFile, Comparator.comparingLong(File::lastModified).reversed());
            for (int i = 0; i < listFile.length; i++) {
                photoPaths.add(listFile[i].getAbsolutePath());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = layoutInflater.inflate(R.layout.fragment_photo, viewGroup, false);
        this.imagegrid = (GridView) this.view.findViewById(R.id.PhoneImageGrid);

        noimage = (TextView) view.findViewById(R.id.noimage);

        return this.view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static list would otherwise keep this fragment's paths for the next instance.
        photoPaths.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // runOnUiThread runs the task at once when called on the UI thread, as onResume is, so the
        // list is filled before the size check below.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getFromSdcard();
            }
        });
        // A fresh adapter on each resume lets the grid pick up photos saved while the fragment was
        // in the background.
        if (photoPaths.size() > 0) {
            this.imagegrid.setVisibility(View.VISIBLE);
            noimage.setVisibility(View.GONE);
            this.imageAdapter = new ImageAdapter(getActivity());
            this.imagegrid.setAdapter(this.imageAdapter);
        } else {
            this.imagegrid.setVisibility(View.GONE);
            noimage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grid adapter whose positions are indexes into photoPaths; getItem and getItemId both return
     * the index itself.
     */
    public class ImageAdapter extends BaseAdapter {
        public final Activity mactivity;
        public LayoutInflater mInflater;
        /**
         * Index of the last tapped thumbnail, kept here because the viewer opens later, after the
         * ad closes.
         */
        public int Position;

        public ImageAdapter(Activity mactivity) {
            this.mactivity = mactivity;
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Cells are inflated only when no recycled view is offered, and the holder stored in
            // the tag saves the findViewById lookups on reuse.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = this.mInflater.inflate(R.layout.gallery_item, null);
                viewHolder.imageview = view.findViewById(R.id.thumbImage);
                viewHolder.more = view.findViewById(R.id.more);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Glide replaces any earlier load for this ImageView, so a recycled cell does not keep
            // showing its old photo.
            Glide.with(this.mactivity).load(photoPaths.get(i)).into(viewHolder.imageview);

            viewHolder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Position = i;

                    showAdmobMiddleInterstitialAdMainAct(getActivity());
                }
            });
            viewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(mactivity, view);
                    popupMenu.getMenuInflater().inflate(R.menu.item_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Every menu item is reported as handled, the unknown ones included.
                            switch (menuItem.getItemId()) {
                                case R.id.delete:
                                    removeitem(i, photoPaths.get(i));
                                    return true;
                                case R.id.share:
                                    share(getActivity(), photoPaths.get(i), null);
                                    return true;
                                default:
                                    return true;
                            }
                        }
                    });
                    popupMenu.show();
                }
            });
            return view;
        }

        /**
         * The file is deleted only after the user confirms. If File.delete fails, the list and
         * grid stay as they were. On success the entry at i is removed: deleting y from [x, y, z]
         * leaves [x, z] and the grid redraws two cells. When the last one goes, the empty-state
         * text replaces the grid.
         */
        public void removeitem(final int i, String file_path) {
            final File file = new File(file_path);
            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoFragment.this.getActivity());
            builder.setTitle("Delete");
            builder.setMessage("Are you sure you want to delete " + file.getName() + " ?");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (!file.delete()) {
                        return;
                    }
                    photoPaths.remove(i);
                    ImageAdapter.this.notifyDataSetChanged();
                    if (photoPaths.size() <= 0) {
                        imagegrid.setVisibility(View.GONE);
                        noimage.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(PhotoFragment.this.getActivity(), "Delete Sucessfully..", Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            builder.create().show();
        }

        /**
         * The only call in this code passes a null packageName, which skips the first block and
         * opens a chooser that sends the file as EXTRA_STREAM. With a package name, an app that
         * has no launch intent gets its store page opened instead, and an installed one becomes
         * the only share target.
         */
        public void share(Context context, String filePath, String packageName) {
            // Installs a VM policy built with no detections, which replaces any StrictMode VM
            // checks for the rest of the process.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            if (packageName != null) {
                try {
                    if (context.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                        Toast.makeText(context, null, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because context may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.sampleapp" + "\n\n");
                        intent.setData(Uri.parse("market://details?id=" + packageName));
                        context.startActivity(intent);
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            Intent intent2 = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets any app that accepts shared content appear in the chooser.
            intent2.setType("*/*");
            intent2.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            StringBuilder sb = new StringBuilder();
            sb.append("Made Photos from");
            sb.append(" https://play.google.com/store/apps/details?id=com.example.sampleapp\n\n");
            intent2.putExtra(Intent.EXTRA_TEXT, sb.toString());
            intent2.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUri(context, new File(filePath)));
            if (packageName != null) {
                intent2.setPackage(packageName);
            }
            context.startActivity(Intent.createChooser(intent2, "Share via"));
        }


        /**
         * With a network and a loaded interstitial, the ad is shown and the viewer opens when it
         * closes. Otherwise the viewer opens at once.
         */
        public void showAdmobMiddleInterstitialAdMainAct(final Context context){
            try {
                if(BannerAndFullAD.isNetworkAvailable(context)){
                    if (BannerAndFullAD.interstitialAd != null && BannerAndFullAD.interstitialAd.isLoaded()) {
                        BannerAndFullAD.interstitialAd.show();
                    } else {
                        getNextActivity();
                        return;
                    }

                    // The listener is set again on the shared ad object at each tap, replacing the
                    // one from any earlier tap.
                    BannerAndFullAD.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // load the next ad, then open the photo
                            BannerAndFullAD.interstitialAd.loadAd(new AdRequest.Builder().build());
                            getNextActivity();
                        }
                    });

                }else{
                    getNextActivity();
                }
            }catch (Exception e){

            }

        }

        /**
         * Opens the viewer with the tapped photo's path under "photo" and its index under "pos",
         * both taken from Position.
         */
        private void getNextActivity() {
                        Intent intent = new Intent(mactivity, ViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("photo", photoPaths.get(Position));
                        bundle.putInt("pos", Position);
                        intent.putExtras(bundle);
                        startActivity(intent);
        }
    }

    /**
     * Caches a cell's thumbnail and menu button so recycled cells skip the view lookups.
     */
    public class ViewHolder {
        public ImageView imageview;
        public ImageView more;
    }
}
