package com.peldadex.sdk;

/**
 * 分享参数: what the game hands to share, shareLink and sharePhoto. A photo is named by a
 * drawable (imageName, e.g. "share_icon.png") or by a file (imagePath).
 */
public class ShareParams {

    private String title;
    private String desc;
    private String url;
    private String imageName;
    private String imagePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
