package com.elnoren.mobile.forward;

/**
 * A video handed to the forward targets: its address and its cover.
 */
public class ForwardVideoInfo {
    private String localPath;
    private String imgUrl;
    private String thumbnailUrl;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
