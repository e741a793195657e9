/*
 * A mutable holder for one media item picked for upload: a local path, a URL, an int media type
 * and a flag to upload the original file. Its getters and setters store and return values with no
 * checks, so either the path or the URL may be null.
 */
package com.fanzhou.common;

/**
 * A picture or video picked for upload: a local path or a URL.
 */
public class AlbumItem {

    public enum MEDIATYPE {
        TYPE_PICTURE
    }

    private String mediaPath;
    private String mediaUrl;
    /**
     * The type is kept as an int rather than as MEDIATYPE, and this class does not convert between
     * the two.
     */
    private int mediaType;
    private boolean uploadOriginal;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }
}
