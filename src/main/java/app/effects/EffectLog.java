/*
 * Writes debug messages to logcat under the tag EffectLog.
 */
package app.effects;

import android.util.Log;

public class EffectLog {
    public static void log(String s) {
        Log.d("EffectLog", s);
    }
}
