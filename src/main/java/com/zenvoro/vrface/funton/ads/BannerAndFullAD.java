package com.zenvoro.vrface.funton.ads;

import android.content.Context;

import c.c.b.b.a.f_2;
import c.c.b.b.a.n;

import com.zenvoro.vrface.funton.utils.Constant;

public class BannerAndFullAD {
    public static n interstitialAd;

    public static boolean isNetworkAvailable(Context context) {
        return Constant.isNetworkConnected(context);
    }

    /** Makes the interstitial of the middle of the app and loads it. */
    public static void loadAdmobMiddleInterstitialAd(Context context) {
        interstitialAd = new n(context);
        interstitialAd.d(CC.admobInterstitialForMiddle);
        interstitialAd.b(new f_2(new f_2.a_2()));
    }
}
