/*
 * Carries one share request to a share plugin. Type, text, link and image source come from the
 * constructor and never change. bitmap starts null and is set later through setBitmap.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.graphics.Bitmap;

/**
 * 分享参数。type 10010 分享链接，10020 分享图片（imageName 为 drawable 名，或 imagePath 为文件路径）
 */
public class MiGameShareParams {

    private int type;
    private String title;
    private String desc;
    private String url;
    private String imageName;
    private String imagePath;
    /**
     * Null until setBitmap is called. WXSharePlugin.sharePhoto logs and returns without sharing
     * while it is null.
     */
    private Bitmap bitmap;

    public MiGameShareParams(int type, String title, String desc, String url, String imageName, String imagePath) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.imageName = imageName;
        this.imagePath = imagePath;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        // Leaves out desc and the bitmap, so logs show where the image comes from but not the
        // image itself.
        return "MiGameShareParams{type=" + type + ", title=" + title + ", url=" + url
                + ", imageName=" + imageName + ", imagePath=" + imagePath + "}";
    }
}
