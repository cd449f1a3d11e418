// Stand-in for OpenCV's loader callback, which the served OpenCV no longer has. The app calls
// onManagerConnected(status) itself; a status other than 0 is only reported.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback {
    public final Context context;

    public BaseLoaderCallback(Context context) {
        this.context = context;
    }

    public void onManagerConnected(int status) {
        Log.e("OpenCVLoader", "OpenCV load status " + status);
    }
}
