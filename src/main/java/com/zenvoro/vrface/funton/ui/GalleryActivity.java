/*
 * Hosts a PhotoFragment in the container of its layout.
 */
package com.zenvoro.vrface.funton.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.fragment.PhotoFragment;

/**
 * Shows the saved photos.
 */
public class GalleryActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The fragment is added only on a first creation; after a recreation the fragment manager
        // restores the one already there, so no duplicate is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new PhotoFragment()).commit();
        }
    }
}
