// Stand-in for the ad service's interstitial ad. The ad service is not rebuilt: no ad ever fills.
// A load reports its failure to the listener later, on the main looper.
package c.c.b.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n {
    public String adUnitId;
    public c_2 listener;

    public n(Context context) {
    }

    public void d(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void b(f_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(o.ERROR_CODE_NO_FILL);
                listener.onAdFailedToLoad(new o());
            }
        });
    }

    public void c(c_2 listener) {
        this.listener = listener;
    }

    public boolean a() {
        return false;
    }

    public void f() {
    }
}
