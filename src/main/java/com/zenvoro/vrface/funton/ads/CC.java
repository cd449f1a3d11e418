package com.zenvoro.vrface.funton.ads;

/**
 * The ad ids, as the remote config gives them.
 */
public class CC {
    public static String ADMOB_APP_ID = "";
    public static String admobNative = "";
    public static String admobInterstitialForSplash = "";
    public static String admobInterstitialForMiddle = "";
    public static String admobAppOpenAds = "";
}
