package com.zenvoro.vrface.funton.ads;

public class AppOpenManager {
    /** Set while the app sends the user to another app, so that no app-open ad shows on return. */
    public static boolean isFromApp;
}
