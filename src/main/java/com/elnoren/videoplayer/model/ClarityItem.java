package com.elnoren.videoplayer.model;

/**
 * One clarity of a video: its type ("HD", "SD"), address and label.
 */
public class ClarityItem {
    private String type;
    private String url;
    private String clarityString;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setClarityString(String clarityString) {
        this.clarityString = clarityString;
    }
}
