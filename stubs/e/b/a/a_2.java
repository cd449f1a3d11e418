// Stand-in for OpenCV's loader callback, which the served OpenCV no longer has. The app calls
// b(status) itself; a status other than 0 is only reported.
package e.b.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public void b(int status) {
        Log.e("OpenCVLoader", "OpenCV load status " + status);
    }
}
