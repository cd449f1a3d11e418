package app.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import app.facedetect.mask.MaskMode;

import java.io.File;

public class MediaPaths {
    /**
     * The folder that photos are saved to and the gallery lists: above API 29 the app-specific
     * external folder named MaskMode.masksLabel, on older versions that folder under public
     * external storage. Null when the app-specific folder is not available.
     */
    public static File photoFolder(Context context) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? context.getExternalFilesDir(MaskMode.masksLabel)
                : new File(Environment.getExternalStorageDirectory(), MaskMode.masksLabel);
    }

    public static String newVideoPath(Context context) {
        File outDir;
        File stickerVideoFile;
        // On API 30 and above the video goes to the app-specific external directory; older
        // versions use the shared public directory of the same label.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File appSpecificExternalDir = context.getExternalFilesDir(MaskMode.masksVideoLabel);
            if (!appSpecificExternalDir.exists()) {
                appSpecificExternalDir.mkdirs();
            }
            SharedPreferences preferences = context.getSharedPreferences("eselfie", context.MODE_PRIVATE);
            // The counter is stored with commit(), which writes synchronously. The file name does
            // not use it.
            int n = preferences.getInt("photoCounter", 0);
            n++;
            SharedPreferences.Editor ed = preferences.edit();
            ed.putInt("photoCounter",n);
            ed.commit();
            // Name is "<masksLabel>_<current millis>.mp4", so uniqueness rests on the timestamp.
            stickerVideoFile = new File(appSpecificExternalDir, MaskMode.masksLabel+"_"+System.currentTimeMillis() + ".mp4");
        }
        else {
            outDir = Environment.getExternalStoragePublicDirectory(MaskMode.masksVideoLabel);
            // if the output directory doesn't exist, create it
            if(!outDir.exists()) {
                outDir.mkdirs();
            }
            SharedPreferences preferences = context.getSharedPreferences("eselfie", context.MODE_PRIVATE);
            int n = preferences.getInt("photoCounter", 0);
            n++;
            SharedPreferences.Editor ed = preferences.edit();
            ed.putInt("photoCounter",n);
            ed.commit();
            stickerVideoFile = new File(outDir, MaskMode.masksLabel+"_"+System.currentTimeMillis() + ".mp4");

        }

        String videoPath = stickerVideoFile.getPath();
        return videoPath;
    }
}
