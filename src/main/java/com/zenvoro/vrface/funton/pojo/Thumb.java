/*
 * Holds one thumbnail record that links a thumbnail image and a zip file name to a category id.
 * The constructor sets all four fields, and getters read them back.
 */
package com.zenvoro.vrface.funton.pojo;

public class Thumb {
    public Integer sid, cat_id;
    public String sthumb, zipfile;

    public Thumb(Integer sid, String sthumb, String zipfile, Integer cat_id) {
        this.sid = sid;
        this.sthumb = sthumb;
        this.zipfile = zipfile;
        this.cat_id = cat_id;
    }

    public Integer getCat_id() {
        return cat_id;
    }

    public String getThumbImage() {
        return sthumb;
    }

    public String getZipFile() {
        return zipfile;
    }

    public Integer getid(){

        return sid;
    }
}
