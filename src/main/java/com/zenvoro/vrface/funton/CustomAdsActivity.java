/*
 * Reads the popup-ad list stored as JSON in preferences and shows each ad's image in a grid with
 * Glide. A tap records the ad's package and opens its link. The stored list replaces the empty
 * default only when it parses, so a missing or malformed value leaves the grid empty.
 */
package com.zenvoro.vrface.funton;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvoro.vrface.funton.appupdate.PopupAds;
import com.zenvoro.vrface.funton.appupdate.PrefManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The exit screen: the stored popup ads, each opening its app's store page.
 */
public class CustomAdsActivity extends AppCompatActivity {
    public List<PopupAds> popupAds = new ArrayList<>();
    public PrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ads);
        prefManager = new PrefManager(this);
        try {
            // The TypeToken subclass keeps the ArrayList<PopupAds> type at run time, so Gson
            // builds PopupAds objects rather than maps.
            List<PopupAds> stored = new Gson().fromJson(prefManager.getString(PrefManager.POPUP_ADS_DATA),
                    new TypeToken<ArrayList<PopupAds>>() {
                    }.getType());
            if (stored != null) {
                popupAds = stored;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        GridView grid = findViewById(R.id.ads_list);
        grid.setAdapter(new ArrayAdapter<PopupAds>(this, R.layout.ad_item, popupAds) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view when the grid offers one, so the root of ad_item must
                // be an ImageView.
                ImageView image = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.ad_item, parent, false);
                Glide.with(CustomAdsActivity.this).load(getItem(position).getImg_url()).into(image);
                return image;
            }
        });
        // The click reads popupAds by position, which is the same list the adapter shows.
        grid.setOnItemClickListener((parent, view, position, id) -> openApp(popupAds.get(position)));
    }

    /** Opens the app's store page and records its package (the link's id, else the link). */
    public void openApp(PopupAds ad) {
        Uri uri = Uri.parse(ad.getApp_url());
        // For a link ending in ?id=pkg.name the saved value is pkg.name; a link without an id
        // query is saved whole.
        String appPackage = uri.getQueryParameter("id");
        prefManager.saveClickedApp(appPackage != null ? appPackage : ad.getApp_url());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
