/*
 * Keeps the server base URLs in static fields, a receiver that warns when the connection drops, a
 * connectivity check and the effects folder.
 */
package com.zenvoro.vrface.funton.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Constant {
    public static String thumbimage_url;
    public static String base_url;

    /** Shows the no-network dialog when the connection goes. */
    public static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isNetworkConnected(context)) {
                ShowDialog(context);
            }
        }
    };

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void ShowDialog(Context context) {
        // Needs a Context that can show windows, such as an Activity; the OK button only closes
        // the dialog.
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }

    /** The folder that holds the effects: the app's files folder. */
    public static File getFolder(Context context) {
        return context.getFilesDir();
    }
}
