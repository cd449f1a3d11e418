/*
 * Holds one shared interstitial ad and a network check that defers to Constant.
 */
package com.zenvoro.vrface.funton.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.zenvoro.vrface.funton.utils.Constant;

public class BannerAndFullAD {
    public static InterstitialAd interstitialAd;

    public static boolean isNetworkAvailable(Context context) {
        return Constant.isNetworkConnected(context);
    }

    /** Makes the interstitial of the middle of the app and loads it. */
    public static void loadAdmobMiddleInterstitialAd(Context context) {
        // Each call replaces the shared interstitial with a new one and starts loading it. The ad
        // unit id is read from CC at that moment, so the remote config must have filled it first.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(CC.admobInterstitialForMiddle);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
