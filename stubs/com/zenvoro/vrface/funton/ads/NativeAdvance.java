// Stand-in for the native ads, which only show ads from the ad service: no native ad fills.
package com.zenvoro.vrface.funton.ads;

import android.app.Activity;
import android.app.Dialog;

public class NativeAdvance {
    public static void mNativeAdmobAd(Activity activity) {
    }

    public static void sRefreshAddialog(Activity activity, Dialog dialog) {
    }
}
