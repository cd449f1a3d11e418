/*
 * Holds a pair of strings, an image URL and an app URL, in public fields with getters and setters;
 * the empty constructor leaves both null.
 */
package com.zenvoro.vrface.funton.appupdate;

public class PopupAds {
    public String img_url;
    public String app_url;

    public PopupAds() {

    }

    public PopupAds(String img_url, String app_url) {
        this.img_url = img_url;
        this.app_url = app_url;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
