/*
 * Runs a full-screen camera screen that draws downloaded face effects over the live camera picture
 * and records video or captures photos. The title list shows sorted categories; choosing one
 * parses that category's JSON thumb list into the filter list, and each filter adapter gets the
 * shared download listener. When a download finishes, the listener reads the effect files from the
 * texture folder into the shared EffectRenderer. RenderCallback draws on the GL surface using the
 * camera view's frameHolder and owns the VideoWriter that the record button starts and stops.
 * Stopping a recording resets the timer, then shows an interstitial ad if one is ready before
 * opening the playback screen.
 */
package com.zenvoro.vrface.funton.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import app.common.util.AppHelpers;

import app.facedetect.DetectorConfig;
import app.facedetect.DetectorInitializer;
import app.effects.EffectLog;
import app.effects.EffectRenderer;
import app.effects.RenderCallback;
import app.facedetect.mask.MaskMode;
import app.facedetect.mesh.ObjMesh;
import app.scrollview.transform.PivotConfig;
import app.video.MediaPaths;
import media.codec.recorder.VideoWriter;

import com.zenvoro.vrface.camera.FastCameraView;
import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.ads.BannerAndFullAD;
import com.zenvoro.vrface.funton.loadfromapi.DownloadFFMPEGZip;
import com.zenvoro.vrface.funton.pojo.Category;
import com.zenvoro.vrface.funton.pojo.Thumb;
import com.zenvoro.vrface.funton.utils.Constant;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.bplaced.greench.customlist.CustomHorizontalList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that wires the camera view, the GL renderer, the category and filter lists and the
 * capture and record controls, and receives renderer callbacks as a RendererListener.
 */
@SuppressLint("WrongConstant")
public class CameraActivity extends AppCompatActivity implements RenderCallback.RendererListener {
    public GLSurfaceView gLSurfaceView;
    public FastCameraView cameraView;

    /**
     * Created at the end of onCreate, so handlers that use it, like the record and stop paths,
     * only work once onCreate has finished.
     */
    public RenderCallback meRender;
    public EffectRenderer shaderEffectMask;
    /**
     * Rebuilt from the chosen category's JSON each time a title is selected and handed to a new
     * filter adapter.
     */
    public List<ListFilters> _list_items;

    public CustomHorizontalList _list_filters;
    public DiscreteScrollView horizontal_list_filter;
    public ImageView btn_capture;
    public RelativeLayout frame;
    public ProgressBar progressBar;
    public String fileName;
    public TitleAdapter titleAdapter;
    public DiscreteScrollView _list_titles;
    public ImageView _gallery;
    public ImageView swap_camera;
    public ImageView swap_video;
    public ImageView camera_btn_camera;
    public ImageButton recordButton;
    /**
     * photo_capture and video_record hold the current mode and the swap buttons flip them;
     * isrecording is true only between a started recording and one of the stop paths.
     */
    public boolean photo_capture = true;
    public boolean video_record = false;
    public boolean isrecording = false;
    public DownloadFFMPEGZip downloadAsyncTask;
    public TextView camera_timer;
    public Timer recordTimer;
    /**
     * Elapsed recording time, advanced once a second by recordTimer and reset to zero by every
     * stop path.
     */
    public int minutes = 0;
    public int seconds = 0;
    /**
     * Adapter position of the last selected title, so its text can be dimmed when another is
     * chosen; -1 means none yet.
     */
    public int mCurPos = -1;

    /**
     * Shared download callback, passed to every filter adapter and to the first-thumb download,
     * that loads a finished effect into shaderEffectMask.
     */
    public DownloadFFMPEGZip.DownloadCompletionInterface listener = new DownloadFFMPEGZip.DownloadCompletionInterface() {

        @Override
        public void onDownloadComplete(final String texturepath) {

            // The completion sound plays for every texture except the one stored in
            // StartActivity.firstTextyre; the player releases itself when playback ends.
            if (!texturepath.equalsIgnoreCase(StartActivity.firstTextyre)) {
                final MediaPlayer mp = MediaPlayer.create(CameraActivity.this, R.raw.app_music);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
            // Stored before the files are read so other code sees the active texture folder even
            // if reading effect.txt fails.
            StartActivity.texturepath = texturepath;


            File textureFile1 = shaderEffectMask.getTextureFile(shaderEffectMask.context,
                    texturepath + "/effect.txt");
            StringBuilder text = new StringBuilder();
            // readLine drops line breaks, so all lines of effect.txt are joined into one string
            // and only semicolons split the fields.
            try (BufferedReader br = new BufferedReader(new FileReader(
                        textureFile1))) {
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // padding so the expected fields exist even in a short effect file
            String[] info = (text + ";;;;;;;;;;;;;;0").split(";");
            for (int i = 0; i < info.length; i++) {
                if (info[4].equals(1 + "")) {
                    EffectRenderer.initialized = true;
                } else
                    EffectRenderer.initialized = false;
            }
            EffectLog.log(text + "");
            File objMask1 = shaderEffectMask.getTextureFile(shaderEffectMask.context,
                    texturepath + "/raw.obj");

            // The mesh from raw.obj in the same folder is cached under the key raw, replacing the
            // previous effect's mesh.
            shaderEffectMask.sourceCache.put("raw", new ObjMesh(objMask1.toString(), shaderEffectMask.context));

            shaderEffectMask.timeScale = 75;


        }

        // A failed download leaves the current texture and mesh in place.
        @Override
        public void onDownloadFailed() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_layout);
        camera_timer = (TextView) findViewById(R.id.camera_timer);
        shaderEffectMask = new EffectRenderer(this);
        // Full-screen flags are set right after the content view so the camera preview can cover
        // the whole window.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        _list_items = new ArrayList<>();
        cameraView = (FastCameraView) findViewById(R.id.fd_fase_surface_view);

        gLSurfaceView = (GLSurfaceView) findViewById(R.id.fd_glsurface);
        frame = (RelativeLayout) findViewById(R.id.camera_frame);
        _list_filters = (CustomHorizontalList) findViewById(R.id.horizontal_list);
        _list_titles = findViewById(R.id.horizontal_list_title);
        horizontal_list_filter = findViewById(R.id.horizontal_list_filter);

        swap_camera = (ImageView) findViewById(R.id.camera_mode);
        swap_video = (ImageView) findViewById(R.id.video_mode);
        recordButton = (ImageButton) findViewById(R.id.record);
        btn_capture = (ImageView) findViewById(R.id.son_btn_shoot);

        // The photo button only raises DetectorConfig.ready; the capture itself happens elsewhere,
        // and photoSaved is the UI step that runs after a photo is stored.
        btn_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (AppHelpers.isClickTooSoon()) {
                    return;
                }

                isrecording = false;
                DetectorConfig.ready = true;
                photo_capture = true;
                video_record = false;
                btn_capture.setVisibility(View.VISIBLE);

            }
        });

        recordButton.setEnabled(true);
        recordButton.setImageResource(R.drawable.ic_camera_start);
        recordButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // A 2000 ms guard, longer than the default, so one double tap can't start and
                // instantly stop a recording.
                if (AppHelpers.isClickTooSoon(2000)) {
                    return;
                }

                // Reads the state before any change, so one click toggles between starting and
                // stopping.
                boolean started = isrecording;

                photo_capture = false;
                video_record = true;

                if (!started) {
                    isrecording = true;
                    try {
                        // Each recording gets a new path from MediaPaths; fileName keeps it for
                        // the playback screen opened after stopping.
                        fileName = MediaPaths.newVideoPath(getApplicationContext());
                        VideoWriter writer = meRender.writer;
                        if (writer != null) {
                            // Locks on the writer so starting cannot overlap other code that locks
                            // on the same writer object.
                            synchronized (writer) {
                                meRender.writer.startRecording(fileName);
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // On an IOException the flag is reset and the UI stays in idle state, so
                        // the next click tries to start again.
                        isrecording = false;
                        return;
                    }
                    recordButton.setImageResource(R.drawable.ic_camera_stop);
                    btn_capture.setVisibility(View.GONE);
                    swap_camera.setVisibility(View.GONE);
                    camera_timer.setVisibility(View.VISIBLE);
                    recordTimer = new Timer();
                    // Ticks every 1000 ms from a delay of 0, so 00:00 shows at once; TimerTask
                    // runs on a background thread, so the text and counters are updated through
                    // runOnUiThread.
                    recordTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Minutes are padded to two digits here and seconds under 10
                                    // in the next block; for example minutes 1 and seconds 5 give
                                    // 01:05.
                                    String time = new StringBuilder(minutes < 10 ? "0" : "").append(String.valueOf(minutes)).append(":").append(
                                            String.valueOf(seconds)
                                    ).toString();

                                    if (seconds < 10) {
                                        time = new StringBuilder(minutes < 10 ? "0" : "").append(String.valueOf(minutes)).append(":0").append(
                                                String.valueOf(seconds)
                                        ).toString();
                                    }

                                    camera_timer.setText(time);
                                    seconds++;

                                    // After showing 59 the counter reaches 60, so seconds wraps to
                                    // 0 and minutes goes up by one; the next tick shows, for
                                    // example, 01:00.
                                    if (seconds == 60)
                                    {
                                        if (seconds < 10) {
                                            time = new StringBuilder(minutes < 10 ? "0" : "").append(String.valueOf(minutes)).append(":0").append(
                                                    String.valueOf(seconds)
                                            ).toString();
                                        }
                                        camera_timer.setText(time);
                                        seconds = 0;
                                        minutes = minutes + 1;
                                    }
                                }
                            });
                        }
                    }, 0, 1000);

                } else {
                    isrecording = false;
                    recordButton.setImageResource(R.drawable.ic_camera_start);
                    swap_camera.setVisibility(View.VISIBLE);
                    // The stop order is the same on every stop path: render state, then timer,
                    // then counters and label, so the next recording starts again from 00:00.
                    meRender.stopRecording();
                    recordTimer.cancel();
                    seconds = 0;
                    minutes = 0;
                    camera_timer.setText("00:00");
                    camera_timer.setVisibility(View.GONE);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Runs after the stop call and checks the writer again; the toast, the
                            // ad and the playback screen only appear when the writer reports that
                            // it is no longer recording.
                            if (!meRender.writer.isRecording())
                            {
                                Toast.makeText(CameraActivity.this, "Video Saved", Toast.LENGTH_SHORT).show();
                                showAdmobMiddleInterstitialAdMainAct(CameraActivity.this);
                            }
                        }
                    });
                }
            }
        });

        swap_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppHelpers.isClickTooSoon()) {
                    return;
                }
                // Switching to video is only allowed from photo mode; otherwise the user is told
                // to wait.
                if (photo_capture) {
                    photo_capture = false;
                    video_record = true;
                    swap_video.setVisibility(View.GONE);
                    swap_camera.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    btn_capture.setVisibility(View.GONE);
                } else {
                    Toast.makeText(CameraActivity.this, "Please Wait...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        swap_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppHelpers.isClickTooSoon()) {
                    return;
                }
                // Switching back to photo is only allowed from video mode, and it hides the record
                // button so only the capture button is left.
                if (video_record) {
                    video_record = false;
                    photo_capture = true;
                    swap_video.setVisibility(View.VISIBLE);
                    swap_camera.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    btn_capture.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(CameraActivity.this, "Please Wait...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.son_progress);
        _gallery = (ImageView) findViewById(R.id.camera_btn_gallery);
        _gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (AppHelpers.isClickTooSoon(2000)) {
                    return;
                }
                // A running recording is stopped with the same steps as the stop button before the
                // gallery opens, but without the saved toast, the ad or playback.
                if (isrecording) {
                    video_record = true;
                    isrecording = false;
                    recordButton.setImageResource(R.drawable.ic_camera_start);
                    swap_camera.setVisibility(View.VISIBLE);
                    meRender.stopRecording();
                    recordTimer.cancel();
                    seconds = 0;
                    minutes = 0;
                    camera_timer.setText("00:00");
                    camera_timer.setVisibility(View.GONE);
                }
                onGallery(arg0);
            }
        });

        camera_btn_camera = (ImageView) findViewById(R.id.camera_btn_camera);
        camera_btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onCameraSwap(arg0);
            }
        });

        // fill runs before the renderer is built because it only sets up the lists; the first
        // title change then fills the filter list.
        fill();
        // OpenGL ES 2.0 with an RGBA 8-bit, 16-bit depth and no-stencil config; the translucent
        // surface format lets the views below show through where the renderer draws nothing.
        gLSurfaceView.setEGLContextClientVersion(2);
        gLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        gLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        meRender = new RenderCallback(this, DetectorInitializer.holder,
                shaderEffectMask, this);
        gLSurfaceView.setRenderer(meRender);
        gLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // The renderer and the camera view share one frameHolder, which is how camera frames reach
        // the GL thread.
        meRender.frameHolder = cameraView.frameHolder;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Global mask flags turn masks on in video and recording mode for this screen.
        MaskMode.masksEnabled = true;
        MaskMode.videoMode = true;
        MaskMode.recording = true;

    }

    /**
     * Sorts the categories by priority, low to high, fills the title list, and sets the listener
     * that rebuilds the filter list whenever the centered title changes.
     */
    private void fill() {
        // Sorts StartActivity.categoryList in place, so the order is shared with any other code
        // that reads that list.
        Collections.sort(StartActivity.categoryList, new Comparator<Category>() {
            @Override
            public int compare(Category obj1, Category obj2) {
                // ## Ascending order
                if (obj1.getpriority() > (obj2.getpriority()))
                    return 1;
                else if (obj1.getpriority().equals(obj2.getpriority()))
                    return 0;
                return -1;
            }
        });

        titleAdapter = new TitleAdapter(this, StartActivity.categoryList);
        _list_titles.setAdapter(titleAdapter);
        _list_titles.setHasFixedSize(true);
        _list_titles.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                // Colours the newly centered title and dims the one at mCurPos with a
                // semi-transparent white; the old holder can be null when that row is no longer
                // laid out, which the check below handles.
                TextView txt = _list_titles.findViewHolderForAdapterPosition(adapterPosition).itemView.findViewById(R.id.txt);
                txt.setTextColor(Color.parseColor("#FA4251"));

                if (mCurPos != -1) {
                    RecyclerView.ViewHolder viewHolder1 = _list_titles.findViewHolderForAdapterPosition(mCurPos);
                    if (viewHolder1 != null) {
                        TextView txt1 = viewHolder1.itemView.findViewById(R.id.txt);
                        txt1.setTextColor(Color.parseColor("#99FFFFFF"));
                    }
                }

                // thumblist is a JSON array of objects with sid, sthumb, zipfile and c_id; if
                // parsing fails partway, the lists keep the entries read before the error.
                String data = StartActivity.categoryList.get(adapterPosition).getThumblist();
                try {
                    JSONArray jArray = new JSONArray(data);
                    // The shared StartActivity.thumbList is cleared along with _list_items, so
                    // both lists always hold only the selected category's thumbs, in the same
                    // order.
                    StartActivity.thumbList.clear();
                    _list_items.clear();

                    for (int j = 0; j < jArray.length(); j++) {
                        JSONObject jObject = jArray.getJSONObject(j);
                        Integer sid = jObject.getInt("sid");
                        String sthumb = jObject.getString("sthumb");
                        String zipfile = jObject.getString("zipfile");
                        Integer c_id = jObject.getInt("c_id");
                        Thumb thumb = new Thumb(sid, sthumb, zipfile, c_id);
                        StartActivity.thumbList.add(thumb);
                        _list_items.add(new ListFilters(thumb.getZipFile(), thumb.getThumbImage()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each title change makes a new adapter and adds a new item-changed listener to
                // horizontal_list_filter; the listeners only log.
                MyFiltersListAdapter obj_adapter_filter = new MyFiltersListAdapter(_list_items, _list_filters, CameraActivity.this, listener);
                horizontal_list_filter.setAdapter(obj_adapter_filter);
                horizontal_list_filter.setHasFixedSize(true);
                horizontal_list_filter.scrollToPosition(0);
                horizontal_list_filter.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                    @Override
                    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                        Log.e("SUR", "onCurrentItemChanged: "+viewHolder);
                    }
                });
                horizontal_list_filter.setItemTransitionTimeMillis(95);
                PivotConfig filterTransformer = new PivotConfig();
                // Sets maxScale so that minScale and maxScale add up to 1.5; the title list below
                // uses 1.2, so titles grow less when centered.
                filterTransformer.maxScale = 1.5F - filterTransformer.minScale;
                horizontal_list_filter.setItemTransformer(filterTransformer);

                // Saved last, so the next change can dim this title.
                mCurPos = adapterPosition;
            }
        });
        _list_titles.setItemTransitionTimeMillis(75);
        PivotConfig titleTransformer = new PivotConfig();
        titleTransformer.maxScale = 1.2F - titleTransformer.minScale;
        _list_titles.setItemTransformer(titleTransformer);

        scrollListenerFilters();
    }

    /**
     * Releases the current camera, moves to the next id and wraps to 0; with two cameras the ids
     * go 0, 1, 0. It then reads the facing from CameraInfo to set frontFacing before starting the
     * preview again.
     */
    public void onCameraSwap(View view) {
        cameraView.releaseCamera();
        cameraView.cameraId++;
        if (cameraView.cameraId >= cameraView.cameraCount) {
            cameraView.cameraId = 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraView.cameraId, info);
        cameraView.frontFacing = false;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraView.frontFacing = true;
        }
        cameraView.startCamera(cameraView.viewHeight, cameraView.viewWidth);
    }

    /**
     * Does the same filter-list rebuild as the title listener in fill, but does not recolour
     * titles or update mCurPos.
     */
    public void onCurrentItemChanged(TitleAdapter.ViewHolder viewHolder, int adapterPosition) {
        _list_titles.setFocusable(true);
        String data = StartActivity.categoryList.get(adapterPosition).getThumblist();
        try {
            JSONArray jArray = new JSONArray(data);
            StartActivity.thumbList.clear();
            _list_items.clear();

            for (int j = 0; j < jArray.length(); j++) {
                JSONObject jObject = jArray.getJSONObject(j);
                Integer sid = jObject.getInt("sid");
                String sthumb = jObject.getString("sthumb");
                String zipfile = jObject.getString("zipfile");
                Integer c_id = jObject.getInt("c_id");
                Thumb thumb = new Thumb(sid, sthumb, zipfile, c_id);
                StartActivity.thumbList.add(thumb);
                _list_items.add(new ListFilters(thumb.getZipFile(), thumb.getThumbImage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyFiltersListAdapter obj_adapter_filter = new MyFiltersListAdapter(_list_items, _list_filters, CameraActivity.this, listener);
        horizontal_list_filter.setAdapter(obj_adapter_filter);
        horizontal_list_filter.setHasFixedSize(true);
        horizontal_list_filter.scrollToPosition(0);
        horizontal_list_filter.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                Log.e("SUR", "onCurrentItemChanged: " + viewHolder);
            }
        });
        horizontal_list_filter.setItemTransitionTimeMillis(95);
        PivotConfig filterTransformer = new PivotConfig();
        filterTransformer.maxScale = 1.5F - filterTransformer.minScale;
        horizontal_list_filter.setItemTransformer(filterTransformer);
    }

    /**
     * Opens VideoPlay with the last recording's path under the key video; it is reached only
     * through showAdmobMiddleInterstitialAdMainAct.
     */
    private void getNextActivity() {
        Intent detailIntent = new Intent(CameraActivity.this, VideoPlay.class);
        Bundle b = new Bundle();
        b.putString("video", fileName);
        detailIntent.putExtras(b);
        startActivity(detailIntent);
    }

    private void scrollListenerFilters() {
        _list_filters.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0: scrolling has stopped
                if (newState == 0) {
                    // When scrolling stops, the view the snap helper has centered gives the
                    // selected filter index, and that index is published to
                    // DetectorConfig.selectedIndex.
                    View centerView = _list_filters.getSnapHelper().findSnapView(_list_filters.getLayoutManager());
                    assert centerView != null;
                    int pos = _list_filters.getLayoutManager().getPosition(centerView);
                    DetectorConfig.selectedIndex = pos;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Takes the first thumb of the first category after sorting and starts downloading its zip
     * unless a file with its name is in the app files folder; the listener handles the result.
     */
    public void getFirstThumb() {
        String data = StartActivity.categoryList.get(0).getThumblist();
        try {
            JSONArray jArray = new JSONArray(data);
            JSONObject jObject = jArray.getJSONObject(0);
            Integer sid = jObject.getInt("sid");
            String sthumb = jObject.getString("sthumb");
            String zipfile = jObject.getString("zipfile");
            Integer c_id = jObject.getInt("c_id");
            Thumb thumb = new Thumb(sid, sthumb, zipfile, c_id);
            // The file name is the last path segment of the thumb image without its extension, for
            // example a path ending in /fire.png gives fire; the name must contain a dot, because
            // substring with an index of -1 throws.
            String filename = thumb.getThumbImage().substring(thumb.getThumbImage().lastIndexOf("/") + 1);
            filename = filename.substring(0, filename.lastIndexOf("."));
            boolean isfileisavailable = isFilePresent(filename);
            if (isfileisavailable == false) {
                String unzipLocation = (new File(String.valueOf(Constant.getFolder(this)), "Zipfolder")).toString();
                downloadAsyncTask = new DownloadFFMPEGZip(
                        (ProgressBar) findViewById(R.id.mPb),
                        (TextView) findViewById(R.id.mTxtProgress), listener,
                        CameraActivity.this);
                // The zip URL is Constant.thumbimage_url joined with the thumb's zipfile, unpacked
                // into Zipfolder under Constant.getFolder.
                downloadAsyncTask.execute(Constant.thumbimage_url + "/" + thumb.getZipFile(), unzipLocation);
                StartActivity.texturepath = filename;
            }

            Log.e("SURU", "onCreate:--- " + filename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only a direct child of the app's internal files folder with the given name.
     */
    public boolean isFilePresent(String fileName) {
        String path = getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(path);
        return file.exists();
    }

    @Override
    public void onBackPressed() {
        // Stops a running recording the same way as the gallery button, so the writer and timer
        // are closed before the activity leaves.
        if (isrecording) {
            video_record = true;
            isrecording = false;
            recordButton.setImageResource(R.drawable.ic_camera_start);
            swap_camera.setVisibility(View.VISIBLE);
            meRender.stopRecording();
            recordTimer.cancel();
            seconds = 0;
            minutes = 0;
            camera_timer.setText("00:00");
            camera_timer.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the recording before the activity pauses so the writer and timer don't keep
        // running in the background.
        if (isrecording) {
            video_record = true;
            isrecording = false;
            recordButton.setImageResource(R.drawable.ic_camera_start);
            swap_camera.setVisibility(View.VISIBLE);
            meRender.stopRecording();
            recordTimer.cancel();
            seconds = 0;
            minutes = 0;
            camera_timer.setText("00:00");
            camera_timer.setVisibility(View.GONE);
        }
        super.onPause();
    }

    public void onGallery(View v) {
        Intent detailIntent = new Intent(this, GalleryActivity.class);
        startActivity(detailIntent);
        overridePendingTransition(R.anim.in_right, R.anim.out_left);
    }

    /**
     * Hides the progress bar and shows the capture button again on the UI thread, since it may be
     * called from another thread, then opens the gallery.
     */
    public void photoSaved() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                btn_capture.setVisibility(View.VISIBLE);
            }
        });
        onGallery(null);
    }

    /**
     * Goes to the playback screen in every case: at once when there is no network or no loaded ad,
     * otherwise after the ad is closed or fails to load. Any exception is caught and ignored.
     */
    public void showAdmobMiddleInterstitialAdMainAct(Context mContext) {
        try {
            if (BannerAndFullAD.isNetworkAvailable(mContext)) {

                if (BannerAndFullAD.interstitialAd != null && BannerAndFullAD.interstitialAd.isLoaded()) {

                    BannerAndFullAD.interstitialAd.show();
                } else {
                    getNextActivity();
                    return;
                }
                BannerAndFullAD.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        // Asks for a new ad after this one closes so one may be ready for the next
                        // saved video.
                        BannerAndFullAD.interstitialAd.loadAd(new AdRequest.Builder().build());
                        getNextActivity();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        getNextActivity();
                    }

                });
            } else {
                getNextActivity();
            }
        } catch (Exception e) {
        }
    }

}
