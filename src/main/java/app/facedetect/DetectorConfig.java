/*
 * Static detection settings: the raw cascade resource ids plus shared flags; DetectorInitializer
 * copies only the first id and sets cascadeLoaded after its native load.
 */
package app.facedetect;

import com.zenvoro.vrface.funton.R;

public class DetectorConfig {
    public static final int[] cascadeRawIds = {
            R.raw.haarcascade_frontalface_alt2_snap,
            R.raw.lbpcascade_frontalface, R.raw.haarcascade_frontalface_alt2,
            R.raw.my_detector };
    public static boolean cascadeLoaded;
    public static boolean ready;
    public static int selectedIndex;
    public static int selectedCascade = -1;
}
