/*
 * Runs the launch screen, which prepares face detection, the effect catalogue, ads and an update
 * prompt. On creation it asks for runtime permissions. If the per-ABI data file sp68.dat exists in
 * internal storage it starts the detector loading; otherwise it downloads a setup zip behind a
 * progress dialog, and the download callbacks later start loading or clean up. It also fetches the
 * category list with a Volley POST into a static list shared across instances, then picks the
 * first thumb of the lowest-priority category and downloads its texture zip if it is not present.
 * The camera button opens the camera screen only after permissions, data file, categories and
 * texture name are all in place. Back press runs the interstitial flow, and a stored timestamp
 * decides whether the update bottom sheet appears.
 */
package com.zenvoro.vrface.funton.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.common.util.AppHelpers;
import app.facedetect.DetectionTask;
import app.facedetect.DetectorInitializer;
import app.facedetect.base.BaseActivity;

import com.zenvoro.vrface.funton.CustomAdsActivity;
import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.ads.AppOpenManager;
import com.zenvoro.vrface.funton.ads.BannerAndFullAD;
import com.zenvoro.vrface.funton.ads.NativeAdvance;
import com.zenvoro.vrface.funton.appupdate.PrefManager;
import com.zenvoro.vrface.funton.loadfromapi.DownloadFFMPEGZip;
import com.zenvoro.vrface.funton.pojo.Category;
import com.zenvoro.vrface.funton.pojo.Thumb;
import com.zenvoro.vrface.funton.utils.Constant;
import com.zenvoro.vrface.funton.utils.CustomHorizontalProgresNoNum;
import com.zenvoro.vrface.funton.utils.DownloadFFmpeg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives two kinds of callback: completion or failure of the setup download through
 * DownloadFFmpeg, and model readiness through DetectionTask.
 */
public class StartActivity extends BaseActivity implements DownloadFFmpeg.DownloadCompletionInterface, DetectionTask.ModelLoadedListener{
    public ImageView facecamera,mycreation,shareapp;
    public StartActivity mContext;
    public DownloadFFmpeg downloadFFmpeg;
    public PrefManager prefmanager;
    public AlertDialog.Builder builder;
    public AlertDialog alertDialog;
    public DetectorInitializer initializer;
    /**
     * Set to true only by onModelLoaded once the detector has finished loading.
     */
    public boolean modelLoaded = false;
    /**
     * True while the setup download runs; both download callbacks set it back to false.
     */
    public boolean isdownloading = false;
    /**
     * Permission set used below Android 11; checks index entries 0 to 3, so it must keep four
     * entries.
     */
    public String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};

    /**
     * Permission set used on Android 11 and later, without the write-storage entry; checks index
     * entries 0 to 2.
     */
    public String[] permissions_latest = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};

    /**
     * Static, so it outlives this activity. It is filled by loadcategoryData and sorted in place
     * by getFirstThumb. A non-empty list makes onCreate skip the network fetch.
     */
    public static List<Category> categoryList = new ArrayList<>();

    public static List<Thumb> thumbList = new ArrayList<>();

    public DownloadFFMPEGZip downloadAsyncTask;
    /**
     * texturepath holds the chosen thumb's file name without folder or extension, and a non-empty
     * value lets the camera button open CameraActivity. firstTextyre is set only when that texture
     * still has to be downloaded.
     */
    public static String firstTextyre,texturepath;
    public ProgressBar progress;
    /**
     * Request code for the policy browser launch, matched in onActivityResult.
     */
    public int ACTION_FROM_APP = 222;


    /**
     * Builds the setup-download dialog and starts DownloadFFmpeg before showing it. The task
     * receives the dialog's progress bar and text so it can update them, and it extracts into the
     * internal files directory.
     */
    private void showMsgDialog_download() {
        mContext = this;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View progress_view = inflater.inflate(R.layout.dialog_download, null);
        TextView tv_title = (TextView) progress_view.findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) progress_view.findViewById(R.id.tv_msg);
        TextView tv_progress = (TextView) progress_view.findViewById(R.id.tv_progress);
        CustomHorizontalProgresNoNum mProgress = progress_view.findViewById(R.id.progress);
        tv_title.setText("Download Setup File");
        tv_msg.setText("\nApplication needs this for creating attractive effects. This is only one time installation setup.");
        tv_progress.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        String directory = getFilesDir().toString();
        // Raised before execute so the flag covers the whole download; only onDownloadComplete and
        // onDownloadFailed clear it.
        isdownloading = true;
        downloadFFmpeg = new DownloadFFmpeg(mProgress, tv_progress, "", directory, mContext, this);
        // The first argument is the zip URL from downloadUtilLibs; the second is the destination
        // directory.
        downloadFFmpeg.execute(downloadUtilLibs(mContext), directory);
        builder.setView(progress_view);
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelling is disabled on both the builder and the dialog, so only the download
        // callbacks dismiss it.
        alertDialog.setCancelable(false);

        // Loads a native ad into the dialog before it is shown.
        NativeAdvance.sRefreshAddialog(this, alertDialog);
        alertDialog.show();
    }


    /**
     * Joins the folder URL that AppHelpers derives from the stored "adsruntime" preference, the
     * ABI name from getMe and ".zip". On an arm64 device the URL therefore ends in
     * "arm64-v8a.zip".
     */
    public String downloadUtilLibs(Context context)
    {
        String rt= prefmanager.getString("adsruntime");
        return AppHelpers.setupFolderUrl(rt)+ getMe()+".zip";
    }

    /**
     * Called by the detector loader once the model is ready.
     */
    @Override
    public void onModelLoaded() {
        modelLoaded = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Preloads the interstitial so a later back press may show it.
        BannerAndFullAD.loadAdmobMiddleInterstitialAd(getApplicationContext());
        if (BannerAndFullAD.isNetworkAvailable(getApplicationContext())) {
            NativeAdvance.mNativeAdmobAd(this);
        }

        // Two preference helpers on this activity: prefManager serves the update check, and
        // prefmanager serves downloadUtilLibs.
        prefManager = new PrefManager(StartActivity.this);
        prefmanager = new PrefManager(this);
        facecamera=findViewById(R.id.facecamera);
        mycreation=findViewById(R.id.mycreation);
        shareapp=findViewById(R.id.share_app);
        progress =findViewById(R.id.progress);

        // Created before the file check because both outcomes lead to startLoading, either
        // directly or through onDownloadComplete.
        initializer = new DetectorInitializer(this);

        // Always passes the four-entry set here, whatever the Android version.
        checkPermission(permissions, 0);

        String directory = getFilesDir().toString();
        // The path is filesDir/<abi>/sp68.dat. The click handlers and both download callbacks
        // build the same path, so changing it means changing every copy.
        File facedetect_file = new File(directory+ "/" + getMe() + "/sp68.dat");
        if (facedetect_file.exists()) {
            initializer.startLoading();
        } else {
            // Without a network it only shows the shared dialog; the user can retry through the
            // camera button, which repeats this check.
            if (!Constant.isNetworkConnected(this)) {
                Constant.ShowDialog(this);
            } else {
                showMsgDialog_download();
            }
        }

        // A non-empty static list means an earlier instance already loaded the categories, so no
        // new request is made.
        if (categoryList.size() > 0) {
            facecamera.setClickable(true);
        }else {
            loadcategoryData();
        }

        shareapp.setOnClickListener(v -> {
            // Debounces repeated taps.
            if (AppHelpers.isClickTooSoon()) {
                return;
            }
            try {
                // Tries the store app's market URI first; if no activity can handle it,
                // ActivityNotFoundException leads to the web listing URL instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + getPackageName())));
            }
        });

        facecamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelpers.isClickTooSoon()) {
                    return;
                }
                // On Android 11 and later only the three-permission set is required; the else
                // branch below needs all four.
                if (isLatestVersion()) {
                    if (ContextCompat.checkSelfPermission(StartActivity.this, permissions_latest[0]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(StartActivity.this, permissions_latest[1]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(StartActivity.this, permissions_latest[2]) == PackageManager.PERMISSION_DENIED) {
                        checkPermission_latest(permissions_latest, 0);
                    } else {
                        String directory = getFilesDir().toString();
                        File file = new File(directory + "/" + getMe() + "/sp68.dat");

                        // Checks run in order: permissions, then data file, then categories, then
                        // texture name. Each missing step starts its own recovery (permission
                        // request, download, category fetch or texture selection) and does not
                        // open the camera, so the user has to tap again afterwards.
                        if (file.exists()) {
                            if (categoryList.size() > 0) {
                                // getFirstThumb sets texturepath synchronously, but this tap still
                                // does not start CameraActivity.
                                if (texturepath == null || texturepath.isEmpty()) {
                                    getFirstThumb();
                                } else {
                                    startActivity(new Intent(StartActivity.this, CameraActivity.class));
                                }
                            } else {
                                if (Constant.isNetworkConnected(StartActivity.this)) {
                                    loadcategoryData();
                                } else {
                                    Constant.ShowDialog(StartActivity.this);
                                }
                            }
                        } else {
                            if (!Constant.isNetworkConnected(StartActivity.this)) {
                                Constant.ShowDialog(StartActivity.this);
                            } else {
                                showMsgDialog_download();
                            }
                        }
                    }

                } else {
                // The same chain as above, but using the four-permission set.
                String directory = getFilesDir().toString();
                if (ContextCompat.checkSelfPermission(StartActivity.this, permissions[0]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(StartActivity.this, permissions[1]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(StartActivity.this, permissions[2]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(StartActivity.this, permissions[3]) == PackageManager.PERMISSION_DENIED) {
                    checkPermission(permissions, 0);
                } else {
                    File facedetect_file = new File(directory + "/" + getMe() + "/sp68.dat");

                    if (facedetect_file.exists()) {
                        if (categoryList.size() > 0) {
                            if (texturepath == null || texturepath.isEmpty()) {
                                getFirstThumb();
                            } else {
                                startActivity(new Intent(StartActivity.this, CameraActivity.class));
                            }
                        } else {
                            if (Constant.isNetworkConnected(StartActivity.this)) {
                                loadcategoryData();
                            } else {
                                Constant.ShowDialog(StartActivity.this);
                            }
                        }
                    } else {
                        if (!Constant.isNetworkConnected(StartActivity.this)) {
                            Constant.ShowDialog(StartActivity.this);
                        } else {
                            showMsgDialog_download();
                        }
                    }
                }
            }
            }
        });

        // Opens the gallery with no permission or data checks.
        mycreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StartActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        });

        // Runs last in onCreate, after the data and category work has been started.
        needToCheckForUpdate();



    }

    /**
     * Sorts the shared category list by ascending priority, takes the first thumb from the first
     * category's JSON thumb list and records its base name as texturepath. For example, with
     * priorities 3, 1 and 2, the category with priority 1 is used. If its texture is not present
     * locally, it starts the zip download.
     */
    public void getFirstThumb() {

        Collections.sort(categoryList, new Comparator<Category>() {
            @Override
            public int compare(Category o1, Category o2) {
                // Returns 1, 0 or -1 for an ascending order; equality is checked on the int
                // values.
                if (o1.getpriority() > o2.getpriority()) {
                    return 1;
                } else if (o1.getpriority().intValue() == o2.getpriority().intValue()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // The thumb list is the JSON array string taken from each category's "data" field.
        String jsonn = categoryList.get(0).getThumblist();
        try {
            JSONArray jsonArray = new JSONArray(jsonn);
            JSONObject obj = jsonArray.getJSONObject(0);
            // Reads sid, sthumb, zipfile and c_id from the first array entry. A missing key or an
            // empty array throws JSONException, which is caught below and leaves texturepath
            // unchanged.
            Thumb thumbcollie=new Thumb(obj.getInt("sid"),obj.getString("sthumb"),obj.getString("zipfile"),obj.getInt("c_id"));

            // Keeps the text after the last slash and then drops the last extension. For example,
            // ".../img/flower.png" becomes "flower.png" and then "flower".
            String filtername=thumbcollie.getThumbImage().substring(thumbcollie.getThumbImage().lastIndexOf("/")+1);

            String filtername_withoutext=filtername.substring(0,filtername.lastIndexOf("."));
            // Assigned whether or not a download is needed; the download listener later overwrites
            // it with the id the task reports.
            texturepath = filtername_withoutext;
            // Looks for the name directly under the internal files directory, while the zip
            // download goes to a Zipfolder directory under Constant.getFolder.
            if (!isFilePresent(filtername_withoutext)) {
                firstTextyre = filtername_withoutext;
                String directory = new File(String.valueOf(Constant.getFolder(this)), "Zipfolder").toString();
                // Download progress goes to the mPb and mTxtProgress views of this layout, and
                // completion goes to the listener field below.
                downloadAsyncTask = new DownloadFFMPEGZip(findViewById(R.id.mPb), findViewById(R.id.mTxtProgress), listener, this);
                downloadAsyncTask.execute(Constant.thumbimage_url + "/" + thumbcollie.getZipFile(), directory);

            }
                // The camera button is re-enabled whether or not a download was started.
                facecamera.setClickable(true);
            Log.e("DEV", "onCreate:--- " + filtername_withoutext);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * On success, stores the id reported by DownloadFFMPEGZip as texturepath. Failure does
     * nothing, so texturepath keeps the base name set in getFirstThumb.
     */
    public DownloadFFMPEGZip.DownloadCompletionInterface listener = new DownloadFFMPEGZip.DownloadCompletionInterface() {
        @Override
        public void onDownloadComplete(String id) {

            Log.e("DEV", "onDownloadComplete: " + id);
            texturepath = id;

        }

        @Override
        public void onDownloadFailed() {
        }
    };

    /**
     * True when filesDir/filename exists as either a file or a directory.
     */
    public boolean isFilePresent(String filename) {
        String path = getFilesDir().getAbsolutePath() + "/" + filename;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Posts to the category endpoint and fills the shared list from the response. A URL stored
     * under "base_url_caegory" in MySharedPref overrides Constant.base_url, and the result is
     * written back to Constant.base_url.
     */
    public void loadcategoryData() {
        Constant.base_url = getSharedPreferences("MySharedPref", MODE_PRIVATE).getString("base_url_caegory", Constant.base_url);
        // The spinner is hidden again in both the success and the error listener.
        progress.setVisibility(View.VISIBLE);
        Request<String> jsonldata = new StringRequest(Request.Method.POST, Constant.base_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be an object with a "facecategorydata" array; each entry
                    // supplies cid, cname, priority and data.
                    JSONArray genre = jsonObject.getJSONArray("facecategorydata");

                    for (int i = 0; i < genre.length(); i++) {
                        JSONObject obj = genre.getJSONObject(i);
                        Category category = new Category(obj.getInt("cid"), obj.getString("cname"), obj.getInt("priority"),obj.getString("data") );
                        // Appends without clearing the list; every call site in this class calls
                        // loadcategoryData only when the list is empty.
                        categoryList.add(category);
                    }

                    // Texture selection starts as soon as parsing finishes, so the next camera tap
                    // can proceed without another request.
                    getFirstThumb();

                    Log.e("DEV", "onCreate:---= ");




                } catch (JSONException e) {
                    // A parse error after some entries leaves those entries in the list and skips
                    // getFirstThumb.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                // Any network or server error shows a toast and closes this screen.
                Toast.makeText(getApplicationContext(), "There's Some Issue in Fetching Data, Please Restart the Application !!!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Sends a single form field, KEY, in the POST body.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("KEY", "null");
                return parameters;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Declares the body as URL-encoded form data to match getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }


        };
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Add the request to the queue
        requestQueue.add(jsonldata);

    }
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the interstitial flow decides when the next screen
        // opens.
        showAdmobMiddleInterstitialAdMainAct(StartActivity.this);
    }

    /**
     * With a network connection and a loaded interstitial, it shows the ad and moves on when the
     * ad closes. Otherwise it moves on at once. Any exception is swallowed, and then no navigation
     * happens.
     */
    public void showAdmobMiddleInterstitialAdMainAct(Context context) {
        try {
            if (BannerAndFullAD.isNetworkAvailable(this)) {
                if (BannerAndFullAD.interstitialAd != null && BannerAndFullAD.interstitialAd.isLoaded()) {
                    BannerAndFullAD.interstitialAd.show();
                } else {
                    getNextActivity();
                    return;
                }
                BannerAndFullAD.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        getNextActivity();
                    }
                });
            } else {
                getNextActivity();
            }
        } catch (Exception ignored) {
        }
    }

    private void getNextActivity() {
        Intent intent = new Intent(StartActivity.this, CustomAdsActivity.class);
        // Clearing the task removes this activity and its back stack, so CustomAdsActivity becomes
        // the only screen; finish also closes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Shows a non-cancelable error dialog that only its btn_no button closes. Exceptions from
     * building or closing it are only logged.
     */
    public void ShowDialogNotdataloaded(final Context context) {

        try {
            final Dialog d = new Dialog(context);
            Objects.requireNonNull(d.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            d.setContentView(R.layout.dialog_errornodata);
            d.setCancelable(false);
            d.show();
            Button btn_no = (Button) d.findViewById(R.id.btn_no);

            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        d.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns Build.CPU_ABI when it equals "arm64-v8a" ignoring case, otherwise "armeabi-v7a". The
     * result names both the data folder and the setup zip, so an x86 device also gets
     * "armeabi-v7a".
     */
    public static String getMe(){
        String toClient = "";

        String device = Build.CPU_ABI;
        if (device.equalsIgnoreCase("arm64-v8a")) {
            device = toClient + device;
        } else {
            device = "armeabi-v7a";
        }
        toClient = device;

        return toClient;

    }


    /**
     * Called by DownloadFFmpeg when the setup files are in place. It sets owner-only read, write
     * and execute permissions (700) on sp68.dat, closes the progress dialog and starts the
     * detector loading.
     */
    @Override
    public void onDownloadComplete() {

        isdownloading = false;
        String directory = getFilesDir().toString();

        File facedetect_file = new File(directory + "/" + getMe() + "/sp68.dat");
        try {
            try {
                // An IOException from exec is only logged, and the rest of the method still runs.
                Runtime.getRuntime().exec("chmod 700 " + facedetect_file.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside both try blocks, so loading starts even if chmod or the dismiss failed.
        initializer.startLoading();
    }

    /**
     * Closes the dialog and deletes any sp68.dat left behind. The next existence check then
     * triggers a fresh download instead of loading an incomplete file.
     */
    @Override
    public void onDownloadFailed() {
        isdownloading = false;
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        String directory = getFilesDir().toString();

        File facedetect_file = new File(directory + "/" + getMe() + "/sp68.dat");
        if (facedetect_file.exists()) {
            facedetect_file.delete();
        }
    }



    /**
     * True on API 30 (Android 11) and later.
     */
    public static boolean isLatestVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Requests permissions when any of four entries is denied, so the argument needs at least four
     * elements. Nothing is requested when all are already granted.
     */
    public void checkPermission(String[] permission, int check) {

        if ((ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, permission[1]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, permission[2]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, permission[3]) == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(this, permissions, check);
        }
    }

    /**
     * Three-entry version, which requests the array passed in.
     */
    public void checkPermission_latest(String[] permission, int check) {

        if ((ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, permission[1]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, permission[2]) == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(this, permission, check);
        }
    }

    /**
     * Compares the latest version code stored in preferences with the installed one and shows the
     * update sheet only when the stored one is higher. For example, stored 12 and installed 10
     * shows it; stored 10 and installed 12 does nothing. It is skipped while the activity is
     * finishing.
     */
    private void checkForAppUpdate() {
        try {
            getCurrentVersion();
            int last_version = new PrefManager(StartActivity.this).getInt(PrefManager.KEY_LATEST_VERSION);
            if (last_version != currentAppVersion) {
                if (last_version > currentAppVersion) {
                    if (!isFinishing()) {
                        showUpdateDialog();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by getCurrentVersion; it stays 0 if the lookup never succeeds.
     */
    public int currentAppVersion;

    /**
     * Reads the installed versionCode. If the package lookup fails, pInfo stays null and the
     * dereference throws; the outer catch handles that and currentAppVersion stays unchanged.
     */
    private void getCurrentVersion() {
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pInfo = null;
            try {
                pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            currentAppVersion = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog() {
        try {

            UpdateBottomDlgFrag myBottomSheet = new UpdateBottomDlgFrag();
            // Failures such as showing after the state has been saved are caught and only logged.
            myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PrefManager prefManager;

    /**
     * The stored value is epoch milliseconds written as a string. If it is null or blank, the
     * check runs now; otherwise it runs only when the current time is at or after the stored time.
     * A value that does not parse throws NumberFormatException, which is caught, so the check is
     * skipped.
     */
    private void needToCheckForUpdate() {
        try {
            String next_update_check_time = prefManager.getString(PrefManager.KEY_NEXT_UPDATE_CHECK_AFTER_CANCEL);
            if ((next_update_check_time == null) || (next_update_check_time != null && next_update_check_time.trim().isEmpty())) {
                checkForAppUpdate();
            } else {
                // The same Calendar is read for the current time first and then reset to the
                // stored time, so the order of these calls matters.
                Calendar c = Calendar.getInstance();
                Date date = c.getTime();
                c.setTimeInMillis(Long.parseLong(next_update_check_time));
                Date date_next = c.getTime();

                if (!date.before(date_next)) {
                    checkForAppUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static nested class with a public no-argument constructor, which lets the fragment manager
     * recreate it. Cancel postpones the next check, and Update clears the postponement and opens
     * the store page.
     */
    public static class UpdateBottomDlgFrag extends BottomSheetDialogFragment {

        public PrefManager prefmanager;
        public boolean isUpdateClicked = false;
        public LayoutInflater inflater1;
        public TextView tv_title, tv_msg, tv_cancel, tv_update;

        public UpdateBottomDlgFrag() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Style 0 is the normal dialog style; the theme supplies the bottom-sheet look.
            int style = 0, theme = R.style.AppBottomSheetDialogTheme2;
            setStyle(style, theme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reuses the delete layout, and its tv_delete view serves as the Update button.
            View v = inflater.inflate(R.layout.bs_dialog_delete, container, false);
            try {
                // Requires the host context to be an Activity; otherwise the cast throws and the
                // catch below leaves the views unset.
                inflater1 = ((Activity) getContext()).getLayoutInflater();
                prefmanager = new PrefManager(getContext());
                tv_title = v.findViewById(R.id.tv_title);
                tv_msg = v.findViewById(R.id.tv_msg);
                tv_update = v.findViewById(R.id.tv_delete);
                tv_cancel = v.findViewById(R.id.tv_cancel);
                // Tints the Update button background green.
                tv_update.getBackground().setColorFilter(getResources().getColor(R.color.colorGreen), PorterDuff.Mode.SRC_ATOP);
                tv_msg.setText("New Update is available, Update app to get new features.");
                tv_update.setText("Update");
                tv_title.setText("Update App");
                tv_cancel.setOnClickListener(v13 -> {
                    // Postpone the next update check by two days
                    Calendar cal = Calendar.getInstance();
                    // Moves two days ahead and then truncates to midnight. For example, cancelling
                    // at 15:30 on day D stores 00:00 on day D+2. Milliseconds are not reset, so
                    // the stored value keeps the current millisecond count.
                    cal.add(Calendar.DAY_OF_YEAR, 2);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.getTime();
                    Date nexttime = cal.getTime();
                    // Stored as a decimal string, which needToCheckForUpdate parses with
                    // Long.parseLong.
                    prefmanager.setString(PrefManager.KEY_NEXT_UPDATE_CHECK_AFTER_CANCEL, "" + nexttime.getTime());

                    dismiss();
                });

                tv_update.setOnClickListener(v12 -> {
                    isUpdateClicked = true;
                    // An empty value makes the next launch check for updates straight away.
                    prefmanager.setString(PrefManager.KEY_NEXT_UPDATE_CHECK_AFTER_CANCEL, "");
                    dismiss();
                    try {
                        // Opens the store app through the market URI; if no app can handle it, the
                        // exception is only logged.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

        }

        @Override
        public void onPause() {
            super.onPause();

        }

        @Override
        public void onResume() {
            super.onResume();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Registers the shared network receiver for connectivity broadcasts; onPause unregisters
        // it, so the registration follows the foreground period.
        registerReceiver(Constant.networkReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(Constant.networkReceiver != null){
            unregisterReceiver(Constant.networkReceiver);
        }
    }

    /**
     * Its View parameter matches the signature of a layout onClick handler. It sets
     * AppOpenManager.isFromApp before opening the policy page in a browser, and onActivityResult
     * clears the flag when that request code returns.
     */
    public void viewPolicy(View view) {
        if (AppHelpers.isClickTooSoon()) {
            return;
        }
        AppOpenManager.isFromApp = true;
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/examplepolicy/home")), ACTION_FROM_APP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult== ", "requestCode=== "+requestCode);

        // Only the policy launch's request code clears the flag; other results leave it unchanged.
        if (requestCode == ACTION_FROM_APP) {
            AppOpenManager.isFromApp = false;
        }
    }
}
