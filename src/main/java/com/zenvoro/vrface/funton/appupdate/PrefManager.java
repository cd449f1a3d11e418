/*
 * Wraps a SharedPreferences file named after the app's package, with typed getters that fall back
 * to fixed defaults and setters that commit synchronously. A list of clicked app packages is kept
 * as one JSON array string through Gson: saveClickedApp reads it back with getClickedAppsHistory,
 * appends a package not yet present and writes it again. All setters share the single Editor made
 * in the constructor.
 */
package com.zenvoro.vrface.funton.appupdate;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PrefManager {
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        this.context = context;
        if (pref == null) {
            pref = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
        // One Editor serves every setter, and each setter commits right away, so each change
        // reaches disk before the setter returns.
        editor = pref.edit();
    }

    public Context context;

    public static final String APP_VERSION_UPDATE = "app_version_update_Funny_Camera";
    public static final String POPUP_ADS_DATA = "popupadsdata";
    public static final String KEY_LAST_SEEN_POPUP_AD_DATA = "lastSeenAppData";
    public static final String KEY_POPUP_AD_SEEN_CNT = "popupAdSeenCount";
    public static String KEY_LATEST_VERSION = "appVersion";
    public static String KEY_NEXT_UPDATE_CHECK_AFTER_CANCEL = "checkUpdateTime";
    public static String KEY_CLICKED_APPS_FROM_STORE = "clickedAppsFromStore";
    public static String KEY_IS_APP_FIRST_LAUNCH_DONE = "isAppFirstLaunchDone";

    /**
     * Gson turns the empty default string into null, which is replaced with an empty list; a
     * stored value of ["a","b"] gives a two-item list. A stored string that is not a JSON array
     * makes fromJson throw.
     */
    public ArrayList<String> getClickedAppsHistory() {

        Gson gson = new Gson();
        ArrayList<String> clickedAppsClients = new ArrayList<String>();

        String strClickedAppData = pref.getString(KEY_CLICKED_APPS_FROM_STORE, "");
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        clickedAppsClients = gson.fromJson(strClickedAppData, listType);
        if (clickedAppsClients == null) {
            clickedAppsClients = new ArrayList<>();
        }
        return clickedAppsClients;
    }

    /**
     * Keeps entries unique: with history [a], saving a leaves [a] and saving b gives [a, b]. The
     * whole list is written back each time with a blocking commit.
     */
    public void saveClickedApp(String appPackage) {
        ArrayList<String> clickedApps = getClickedAppsHistory();
        if (clickedApps != null) {
            if (!clickedApps.contains(appPackage)) {
                clickedApps.add(appPackage);
            }
        }
        Gson gson = new Gson();
        String oldClients = gson.toJson(clickedApps);
        editor.putString(KEY_CLICKED_APPS_FROM_STORE, oldClients);
        editor.commit();
    }

    /**
     * Returns -1 for a missing key, which lets callers tell "never set" from a stored 0;
     * getIntZero below returns 0 instead.
     */
    public int getInt(String key) {
        return pref.getInt(key, -1);
    }

    public int getIntZero(String key) {
        return pref.getInt(key, 0);
    }

    public void setInt(String key, int intValue) {
        editor.putInt(key, intValue);
        editor.commit();
    }

    public long getLong(String key) {
        return pref.getLong(key, 0);
    }

    public void setLong(String key, long longValue) {
        editor.putLong(key, longValue);
        editor.commit();
    }

    public void setString(String key, String stringValue) {
        editor.putString(key, stringValue);
        editor.commit();
    }

    public String getString(String key) {
        return pref.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Removes every key in this package-named file only; the Utils preferences file is a separate
     * file and stays as it is.
     */
    public void clearData() {
        try {
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
