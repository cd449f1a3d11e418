/*
 * Plays one video file with the standard playback controls.
 */
package com.zenvoro.vrface.funton.ui;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.vrface.funton.R;

/**
 * Plays the video whose path is the "video" extra.
 */
public class VideoPlay extends AppCompatActivity {
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Playback starts as soon as the view is set up; a missing "video" extra passes null as
        // the path.
        videoView.setVideoPath(getIntent().getStringExtra("video"));
        videoView.start();
    }
}
