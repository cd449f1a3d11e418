/*
 * Runs the launch screen. It loads ad unit ids and an update version from Firebase Remote Config
 * into static fields, builds the content URLs, unpacks a bundled mask archive, and then opens
 * StartActivity. onCreate calls LoadConfig, getLocalData and getRemotConfigData in that order.
 * Every path then funnels through nextActivity and startSplashAds, which may show a splash
 * interstitial before findNextActivity. The splashAd and allPermissions flags are shared with the
 * lifecycle callbacks: onStop clears splashAd, so a late ad is not shown and onResume moves
 * straight on.
 */
package com.zenvoro.vrface.funton.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.ads.BannerAndFullAD;
import com.zenvoro.vrface.funton.ads.CC;
import com.zenvoro.vrface.funton.appupdate.PrefManager;
import com.zenvoro.vrface.funton.utils.Constant;

import app.common.util.AppHelpers;
import app.common.util.AppUtils;
import app.facedetect.DetectorConfig;
import app.facedetect.mask.MaskMode;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    /**
     * Reads and writes the "adsruntime" value in displayWelcomeMessage and getLocalData. The
     * separate prefManager field stores the popup data and the latest version. Both are built in
     * onCreate before any config code runs.
     */
    public PrefManager prefmanager;
    public InterstitialAd interstitialAdForSplash;
    /**
     * Set true only when all four permissions in the result for request code 200 are granted;
     * onResume then schedules another nextActivity.
     */
    public boolean allPermissions = false;
    /**
     * Same order as the grantResults indexes 0 to 3 read in onRequestPermissionsResult.
     */
    public String[] perms = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"
    };
    /**
     * Stays true until onStop. While false, startSplashAds does nothing and onResume goes straight
     * to findNextActivity.
     */
    public boolean splashAd = true;
    public PrefManager prefManager;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public String filePath;

    /**
     * Sets a 1 second minimum fetch interval and a 5 second fetch timeout, registers the XML
     * defaults, then copies the currently active values into CC. When the async fetch completes,
     * the ids are copied again and the update version is stored.
     */
    private void LoadConfig() {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        long cacheExpiration = 1;
        configSettings.setMinimumFetchIntervalInSeconds(cacheExpiration);
        configSettings.fetchTimeoutInSeconds = 5L;
        FirebaseRemoteConfigSettings mFetchConfigurationValues = configSettings.build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(mFetchConfigurationValues);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // AdMob ids
        if (!mFirebaseRemoteConfig.getString("Admob_Appid_Funny_Camera").isEmpty()) {
            // Only a non-empty value replaces the id held in CC, so a key with no value keeps the
            // current id.
            CC.ADMOB_APP_ID = mFirebaseRemoteConfig.getString("Admob_Appid_Funny_Camera");
        }

        if (!mFirebaseRemoteConfig.getString("Admob_Native_Funny_Camera").isEmpty()) {
            CC.admobNative = mFirebaseRemoteConfig.getString("Admob_Native_Funny_Camera");
        }

        if (!mFirebaseRemoteConfig.getString("Admob_Interstitial_Splash_Funny_Camera").isEmpty()) {
            CC.admobInterstitialForSplash = mFirebaseRemoteConfig.getString("Admob_Interstitial_Splash_Funny_Camera");
        }

        if (!mFirebaseRemoteConfig.getString("Admob_Interstitial_Middle_Funny_Camera").isEmpty()) {
            CC.admobInterstitialForMiddle = mFirebaseRemoteConfig.getString("Admob_Interstitial_Middle_Funny_Camera");
        }

        if (!mFirebaseRemoteConfig.getString("Admob_App_Open_Ads_Funny_Camera").isEmpty()) {
            CC.admobAppOpenAds = mFirebaseRemoteConfig.getString("Admob_App_Open_Ads_Funny_Camera");
        }

        Log.e("id_appid", mFirebaseRemoteConfig.getString("Admob_Appid_Funny_Camera"));
        Log.e("id_native", mFirebaseRemoteConfig.getString("Admob_Native_Funny_Camera"));
        Log.e("id_splash", mFirebaseRemoteConfig.getString("Admob_Interstitial_Splash_Funny_Camera"));
        Log.e("id_middle", mFirebaseRemoteConfig.getString("Admob_Interstitial_Middle_Funny_Camera"));
        Log.e("id_open", mFirebaseRemoteConfig.getString("Admob_App_Open_Ads_Funny_Camera"));


        // Passing this activity ties the listener to its lifecycle. onComplete runs whether the
        // fetch succeeded or failed and reads whatever values are active at that point.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {

                mFirebaseRemoteConfig.fetchAndActivate();

                try {
                    // Unlike the checks above, these assignments are unconditional, so an empty
                    // remote value replaces the id.
                    CC.ADMOB_APP_ID = mFirebaseRemoteConfig.getString("Admob_Appid_Funny_Camera");
                    CC.admobNative = mFirebaseRemoteConfig.getString("Admob_Native_Funny_Camera");
                    CC.admobInterstitialForSplash = mFirebaseRemoteConfig.getString("Admob_Interstitial_Splash_Funny_Camera");
                    CC.admobInterstitialForMiddle = mFirebaseRemoteConfig.getString("Admob_Interstitial_Middle_Funny_Camera");
                    CC.admobAppOpenAds = mFirebaseRemoteConfig.getString("Admob_App_Open_Ads_Funny_Camera");
                    // The literal "null" and blank strings are skipped. Otherwise "42" is stored
                    // as KEY_LATEST_VERSION 42. A non-numeric value throws NumberFormatException,
                    // which the catch below absorbs after popupadsdata has already been saved.
                    String deploy_version = mFirebaseRemoteConfig.getString("app_version_update_Funny_Camera");
                    String appAds = mFirebaseRemoteConfig.getString("popupadsdata");
                    prefManager.setString("popupadsdata", appAds);

                    if (!deploy_version.equalsIgnoreCase("null")) {
                        if (!deploy_version.trim().isEmpty()) {
                            int version = Integer.parseInt(deploy_version);
                            if (prefManager != null) {
                                prefManager.setInt(PrefManager.KEY_LATEST_VERSION, version);
                            }
                        }
                    }

                    Log.e("id_appid", mFirebaseRemoteConfig.getString("Admob_Appid_Funny_Camera"));
                    Log.e("id_native", mFirebaseRemoteConfig.getString("Admob_Native_Funny_Camera"));
                    Log.e("id_splash", mFirebaseRemoteConfig.getString("Admob_Interstitial_Splash_Funny_Camera"));
                    Log.e("id_middle", mFirebaseRemoteConfig.getString("Admob_Interstitial_Middle_Funny_Camera"));
                    Log.e("id_open", mFirebaseRemoteConfig.getString("Admob_App_Open_Ads_Funny_Camera"));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs after the fetch in getRemotConfigData. It persists a non-empty "adsruntime" so
     * getLocalData can rebuild the URLs on the next launch, rebuilds both URLs now, and continues
     * after 1500 ms.
     */
    private void displayWelcomeMessage() {

        String value_key = mFirebaseRemoteConfig.getString("adsruntime");

        Log.e("id_key", value_key);

        if (!AppHelpers.isEmpty(value_key)) {
            prefmanager.editor.putString("adsruntime", value_key);
            prefmanager.editor.commit();
        }

        // The URLs are rebuilt from the fetched value even when it was empty and therefore not
        // persisted. base_url is always thumbimage_url plus the same fixed suffix.
        Constant.thumbimage_url = AppHelpers.contentUrl(value_key);
        Constant.base_url = Constant.thumbimage_url + AppUtils.decode("56 111 106 108 110 117 114 127 110 108 106 118 110 123 106 119 110 128 109 106 125 106 55 121 113 121");

        // The no-arg Handler posts to this thread's looper, the main thread here, so nextActivity
        // runs on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                nextActivity();

            }
        }, 1500);
    }

    /**
     * Does nothing once the activity is finishing or splashAd is false. With a network connection
     * it loads an interstitial from CC.admobInterstitialForSplash, and closing it or a load
     * failure both lead to findNextActivity. Without a network it moves on at once.
     */
    private void startSplashAds() {

        if (!isFinishing()) {
            if (splashAd) {
                if (BannerAndFullAD.isNetworkAvailable(getApplicationContext())) {
                    interstitialAdForSplash = new InterstitialAd(this);
                    interstitialAdForSplash.setAdUnitId(CC.admobInterstitialForSplash);
                    interstitialAdForSplash.loadAd(new AdRequest.Builder().build());
                    interstitialAdForSplash.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            findNextActivity();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            findNextActivity();
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdLoaded() {

                            // Re-checks splashAd so an ad that finishes loading after onStop is
                            // not shown over another screen.
                            if (interstitialAdForSplash.isLoaded() && splashAd) {

                                interstitialAdForSplash.show();

                            }
                        }

                        @Override
                        public void onAdOpened() {
                        }
                    });
                } else {
                    findNextActivity();
                }
            }
        }

    }

    /**
     * Needs a fetch when either URL is null, the literal "null" or blank. For example, a base_url
     * of "null" while online fetches and then calls displayWelcomeMessage. When offline, or when
     * both URLs are already usable, it waits 1500 ms and calls nextActivity.
     */
    public void getRemotConfigData() {

        if (Constant.base_url == null && Constant.thumbimage_url == null ||
                Constant.base_url == null || Constant.base_url.equalsIgnoreCase("null") || Constant.base_url.trim().equals("") ||
                Constant.thumbimage_url == null || Constant.thumbimage_url.equalsIgnoreCase("null") || Constant.thumbimage_url.trim().equals("")) {

            if (Constant.isNetworkConnected(this)) {

                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();

                // Remote Config is a singleton, so this 3600 second interval replaces the 1 second
                // one set in LoadConfig for fetches made after it.
                long cacheExpiration = 3600; // 1 hour in seconds.

                configSettings.setMinimumFetchIntervalInSeconds(cacheExpiration);

                FirebaseRemoteConfigSettings mFetchConfigurationValues = configSettings.build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(mFetchConfigurationValues);

                mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

                mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        displayWelcomeMessage();
                    }
                });
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        nextActivity();

                    }
                }, 1500);
            }

        } else {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    nextActivity();

                }
            }, 1500);

        }
    }


    /**
     * True on API 23 and later, where permissions are granted at runtime.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Rebuilds both URLs from the "adsruntime" value stored on an earlier run and saves base_url
     * to "MySharedPref" under "base_url_caegory". It runs before getRemotConfigData, so its result
     * decides whether a fetch is needed.
     */
    private void getLocalData() {

        SharedPreferences prefs = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Constant.thumbimage_url = AppHelpers.contentUrl(prefmanager.getString("adsruntime"));
        Constant.base_url = Constant.thumbimage_url + AppUtils.decode("56 111 106 108 110 117 114 127 110 108 106 118 110 123 106 119 110 128 109 106 125 106 55 121 113 121");
        Log.e("id_kkey", Constant.base_url);
        editor.putString("base_url_caegory", Constant.base_url);
        editor.commit();

    }



    /**
     * Below API 23 this always returns true. Otherwise 0 is PackageManager.PERMISSION_GRANTED.
     */
    private boolean hasPermission(String perm) {
        return (!canMakeSmores() || ContextCompat.checkSelfPermission(this, perm) == 0);
    }

    /**
     * Function to find next activity for app
     */
    public void findNextActivity() {
        // Both the ad's close and the splash's resume lead here; the first call wins.
        if (isFinishing()) {
            return;
        }
        // Calling finish right after startActivity removes the splash from the back stack, so Back
        // from StartActivity does not return here.
        startActivity(new Intent(SplashActivity.this, StartActivity.class));
        finish();
        // Called after finish so the slide animation applies to this switch of screens.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Every delayed path enters here, so the ad decision stays in startSplashAds.
     */
    public void nextActivity() {
        startSplashAds();
    }

    /**
     * Both PrefManagers must exist before LoadConfig and getLocalData use them. getLocalData must
     * run before getRemotConfigData so the URL check sees the stored value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        prefManager = new PrefManager(this);
        prefmanager = new PrefManager(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //InitializeFacemask
        MaskMode.masksLabel = "Live Face Camera";
        MaskMode.masksVideoLabel = "Live Face Camera Video";
        DetectorConfig.selectedCascade = -1;

        LoadConfig();
        getLocalData();
        getRemotConfigData();

        // The bundled archive is unpacked into the folder from Constant.getFolder each time the
        // activity is created.
        filePath = new File(String.valueOf(Constant.getFolder(this))).toString();
        AppHelpers.unzipAsset(this, "facemask_7.zip", filePath);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles only request code 200 and expects at least four results in perms order. Granted or
     * not, nextActivity follows after 1500 ms; a denial also shows a toast, and full grant also
     * sets allPermissions.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        boolean writeExternalStorage = false;
        boolean readExternalStorage = false;
        boolean camera = false;
        boolean microphone = false;

        switch (requestCode) {
            case 200:
                writeExternalStorage = grantResults[0] == 0;
                readExternalStorage = grantResults[1] == 0;
                camera = grantResults[2] == 0;
                microphone = grantResults[3] == 0;
                break;
            default:
                return;
        }

        if (!writeExternalStorage || !readExternalStorage || !camera || !microphone) {

            Toast.makeText(this, "Please Allow the Permissions!", Toast.LENGTH_LONG).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    nextActivity();
                }
            }, 1500);
        } else {

            // Leaving allPermissions true makes every later onResume schedule another
            // nextActivity.
            allPermissions = true;

            if (allPermissions) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        nextActivity();
                    }
                }, 1500);
            }
        }

    }

    /**
     * After onStop has cleared splashAd, for example when the user leaves during the splash and
     * returns, this goes straight to StartActivity instead of waiting for an ad.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!splashAd) {
            findNextActivity();
        }

        if (allPermissions) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    nextActivity();

                }
            }, 1500);
        }
    }

    /**
     * Clearing the flag here stops a pending ad from showing and lets onResume continue on return.
     */
    @Override
    public void onStop() {
        splashAd = false;
        super.onStop();
    }
}
