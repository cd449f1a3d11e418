package com.zenvoro.vrface.funton.ui;

/**
 * One effect of the filter list: its zip file and its thumbnail, as the category data names them.
 */
public class ListFilters {
    public final String zipFile;
    public final String thumbImage;

    public ListFilters(String zipFile, String thumbImage) {
        this.zipFile = zipFile;
        this.thumbImage = thumbImage;
    }
}
