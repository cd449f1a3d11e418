/*
 * Shows the image whose path arrives in the "photo" extra and lets the user share it or go back.
 * onClick sends each icon to a share helper. Each helper turns the path into a Uri through
 * FileUriHelper and opens a chooser for an ACTION_SEND intent. Three helpers first check with
 * isPackageInstalled and show a toast when the app is absent; the generic one targets any app.
 * ImagesPagerAdapter turns a list of image paths into ViewPager pages loaded by Glide.
 */
package com.zenvoro.vrface.funton.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zenvoro.vrface.funton.R;

import app.support.helpers.FileUriHelper;

import java.io.File;
import java.util.ArrayList;

public class ViewActivity extends AppCompatActivity implements View.OnClickListener {

    public String photopath;
    public ImageView viewphoto, mIvInsta, mIvWApp, mIvFb, mIvMore, back;
    public ViewPager view_pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        // Any exception while binding the views is only printed, so views after the failing step
        // are left without listeners or an image.
        try {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            photopath = getIntent().getStringExtra("photo");

            view_pager = findViewById(R.id.view_pager);
            viewphoto = findViewById(R.id.viewphoto);
            back = findViewById(R.id.back);

            //initialize social list
            mIvInsta = findViewById(R.id.mIvInsta);
            mIvWApp = findViewById(R.id.mIvWApp);
            mIvFb = findViewById(R.id.mIvFb);
            mIvMore = findViewById(R.id.mIvMore);

            //set click on social icons
            mIvInsta.setOnClickListener(this);
            mIvWApp.setOnClickListener(this);
            mIvFb.setOnClickListener(this);
            mIvMore.setOnClickListener(this);

            //back button
            back.setOnClickListener(this);

            viewphoto.setVisibility(View.VISIBLE);

            // Glide loads the path in the background and sets the image when it is ready.
            Glide.with(this).load(photopath).into(viewphoto);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //fb share
    private void FbShare(String photo) {
        // setPackage limits the intent to one app, so the chooser lists only that app's share
        // targets. The MIME type is the wildcard, not an image type.
        File mediaFile = new File(photo);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setPackage("com.facebook.katana");
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUri(ViewActivity.this, mediaFile));

        startActivity(Intent.createChooser(intent, "Share to"));
    }

    //insta share
    private void instaShare(String s) {
        File mediaFile = new File(s);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Uses an image MIME type, unlike the other targeted helpers, so the target app treats the
        // stream as a picture.
        intent.setType("image/*");
        intent.setPackage("com.instagram.android");
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUri(ViewActivity.this, mediaFile));


        startActivity(Intent.createChooser(intent, "Share to"));
    }


    // check social is install or not
    public static boolean isPackageInstalled(Context c, String packageName) {
        if (packageName.trim().equalsIgnoreCase(c.getPackageName())) {
            return true;
        }
        PackageManager packageManager = c.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //whatsapp
    private void wupShare(String photo) {
        File mediaFile = new File(photo);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUri(ViewActivity.this, mediaFile));
        startActivity(Intent.createChooser(intent, "Share to"));
    }


    /**
     * No package is set, so any app accepting ACTION_SEND can take the image. Any exception, such
     * as a failure to build the Uri, is discarded without a message.
     */
    public void ShareImage(String mediaPath) {
        try {
            File mediaFile = new File(mediaPath);
            Uri myUri = FileUriHelper.getUri(ViewActivity.this, mediaFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, myUri);
            startActivity(Intent.createChooser(intent, "Share the image "));
        } catch (Exception ex) {
        }
    }


    /**
     * Every share case returns early, so only the back button reaches finish. Unknown ids fall to
     * default and do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.back) {
            switch (id) {
                case R.id.mIvFb:
                    if (isPackageInstalled(this, "com.facebook.katana")) {
                        FbShare(photopath);
                        return;
                    }
                    Toast.makeText(this, "Facebook not Installed", Toast.LENGTH_SHORT).show();
                    return;
                case R.id.mIvInsta:
                    if (isPackageInstalled(this, "com.instagram.android")) {
                        instaShare(photopath);
                        return;
                    }
                    Toast.makeText(this, "Instagram not Installed", Toast.LENGTH_SHORT).show();
                    return;
                case R.id.mIvMore:

                    ShareImage(photopath);
                    return;


                case R.id.mIvWApp:
                    if (isPackageInstalled(this, "com.whatsapp")) {
                        wupShare(photopath);
                        return;
                    }
                    Toast.makeText(this, "WhatsApp not Installed!", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;
            }
        }
        finish();
    }

    /**
     * The casts to LinearLayout mean the root of pagerview_item must be a LinearLayout.
     */
    public class ImagesPagerAdapter extends PagerAdapter {

        public LayoutInflater mLayoutInflater;
        public Context context;
        public ArrayList<String> subfiles;

        public ImagesPagerAdapter(Context context, ArrayList<String> subfiles) {

            this.context = context;
            this.subfiles = subfiles;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.subfiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is the view returned by instantiateItem, so identity comparison
            // matches them.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView = mLayoutInflater.inflate(R.layout.pagerview_item, container, false);

            try {

                ImageView preview = itemView.findViewById(R.id.viewphoto);
                Glide.with(context).load(subfiles.get(position)).into(preview);

                // The view is added only if the image lookup and Glide call do not throw, but it
                // is returned either way.
                container.addView(itemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added when the ViewPager drops the page.
            container.removeView((LinearLayout) object);
        }
    }
}
