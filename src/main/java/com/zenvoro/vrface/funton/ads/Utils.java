/*
 * Stores ad unit ids and two launch counters in one private SharedPreferences file and converts
 * any Drawable into a Bitmap. Each setter and getter pair opens that file through getSharedPrefObj
 * and uses one of the key constants below. Setters write with apply(), so a getter called right
 * after sees the new value while the disk write finishes in the background. String getters return
 * an empty string for a key never set, and the two counter getters return 1.
 */
package com.zenvoro.vrface.funton.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Utils {

    public static final String SHARED_PREFS_FILE = "PosterMakerSP";

    /**
     * Preference keys used by the ad id setters and getters below, each naming one entry in the
     * SHARED_PREFS_FILE file.
     */
    public static final String ADMOB_APP_ID = "admob app id";
    public static final String ADMOB_BANNER_ID = "admob banner";
    public static final String ADMOB_INTERTITIAL_SPLASH_ID = "admob interstitial splash";
    public static final String ADMOB_INTERTITIAL_MIDDLE_ID = "admob interstitial middle";
    public static final String ADMOB_NATIVE_ID = "admob native";

    /**
     * Keys for the two int counters, read with a default of 1 when absent.
     */
    public static final String SPLASH_LAUNCH_COUNT = "splash launch count";
    public static final String EXIT_COUNT = "exit count";

    public static final String IS_ADS_REMOVED = "is ads removed";


    public static final String ADMOB_APPID = "Admob_Appid_Funny_Camera";
    public static final String ADMOB_APP_OPENADS = "Admob_App_Open_Ads_Funny_Camera";
    public static final String ADMOB_BANNER = "Admob_Banner_Funny_Camera";
    public static final String ADMOB_INTERSTITIAL_SPLASH = "Admob_Interstitial_Splash_Funny_Camera";
    public static final String ADMOB_INTERSTITIAL_MIDDLE = "Admob_Interstitial_Middle_Funny_Camera";
    public static final String ADMOB_NATIVE = "Admob_Native_Funny_Camera";



    //Ads code

    //    Start Ads Code
    public static void setAdmob_AppIdAds(Context context, String str_AppId) {

        SharedPreferences pref = getSharedPrefObj(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Utils.ADMOB_APP_ID, str_AppId);
        editor.apply();
    }

    public static String getAdmob_AppIdAds(Context context) {
        SharedPreferences pref = getSharedPrefObj(context);
        return pref.getString(Utils.ADMOB_APP_ID, "");
    }

    public static void setAdmob_BannerAds(Context context, String str_AppBannerId) {
        SharedPreferences pref = getSharedPrefObj(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Utils.ADMOB_BANNER_ID, str_AppBannerId);
        editor.apply();
    }

    public static String getAdmob_BannerAds(Context context) {
        SharedPreferences pref = getSharedPrefObj(context);
        return pref.getString(Utils.ADMOB_BANNER_ID, "");
    }

    public static void setAdmob_NativerAds(Context context, String str_AppNativekId) {
        SharedPreferences pref = getSharedPrefObj(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Utils.ADMOB_NATIVE_ID, str_AppNativekId);
        editor.apply();
    }

    public static String getAdmob_NativeAds(Context context) {
        SharedPreferences pref = getSharedPrefObj(context);
        return pref.getString(Utils.ADMOB_NATIVE_ID, "");
    }

    /**
     * Stores the splash interstitial id under ADMOB_INTERTITIAL_SPLASH_ID, replacing any earlier
     * value.
     */
    public static void setSplashInterstitialAds(Context context, String str_AdvSplashIntertitialId) {
        SharedPreferences pref = getSharedPrefObj(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Utils.ADMOB_INTERTITIAL_SPLASH_ID, str_AdvSplashIntertitialId);
        editor.apply();
    }

    public static String getSplashInterstitialAd(Context context) {
        SharedPreferences pref = Utils.getSharedPrefObj(context);
        return pref.getString(Utils.ADMOB_INTERTITIAL_SPLASH_ID, "");
    }

    /**
     * Writes under ADMOB_INTERTITIAL_MIDDLE_ID, the same key getExitInterstitialAds reads, so the
     * two always refer to one stored value.
     */
    public static void setExitInterstitialAds(Context context, String str_AdvExitIntertitialId) {
        SharedPreferences pref = getSharedPrefObj(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Utils.ADMOB_INTERTITIAL_MIDDLE_ID, str_AdvExitIntertitialId);
        editor.apply();
    }

    public static String getExitInterstitialAds(Context context) {
        SharedPreferences pref = Utils.getSharedPrefObj(context);
        return pref.getString(Utils.ADMOB_INTERTITIAL_MIDDLE_ID, "");
    }

    /**
     * The boxed Integer is unboxed for putInt, so passing null throws a NullPointerException
     * before anything is stored.
     */
    public static void setSplashLaunchCount(Context context, Integer splashLaunchCount) {
        SharedPreferences pref = Utils.getSharedPrefObj(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(Utils.SPLASH_LAUNCH_COUNT, splashLaunchCount);
        editor.apply();
    }

    /**
     * Returns 1 on a fresh install; after setSplashLaunchCount(context, 3) it returns 3.
     */
    public static int getSplashLaunchCount(Context context) {
        SharedPreferences pref = Utils.getSharedPrefObj(context);
        return pref.getInt(Utils.SPLASH_LAUNCH_COUNT, 1);
    }

    public static void setExitCount(Context context, Integer exitCount) {
        SharedPreferences pref = Utils.getSharedPrefObj(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(Utils.EXIT_COUNT, exitCount);
        editor.apply();
    }

    public static int getExitCount(Context context) {
        SharedPreferences pref = Utils.getSharedPrefObj(context);
        return pref.getInt(Utils.EXIT_COUNT, 1);
    }

    /**
     * Every Utils setting lives in this one file, opened in private mode so only this app's
     * processes can read it.
     */
    public static SharedPreferences getSharedPrefObj(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static void log(String TAG, String msg) {
    }

    /**
     * Returns the drawable's own backing bitmap when it has one, not a copy, so drawing on the
     * result also changes the drawable. A null drawable fails at getIntrinsicWidth with a
     * NullPointerException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables with no intrinsic size, such as a ColorDrawable that reports -1, get a 1x1
        // bitmap; a 40x20 drawable gets a 40x20 ARGB_8888 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // This changes the drawable's bounds for good, so a drawable shared with a view keeps
        // these bounds after the call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
