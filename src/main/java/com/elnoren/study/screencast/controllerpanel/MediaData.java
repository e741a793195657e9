/*
 * Immutable pair of a video's address and title, set once in the constructor and only read
 * afterwards.
 */
package com.elnoren.study.screencast.controllerpanel;

/**
 * One video of a cast play list.
 */
public class MediaData {
    private final String url;
    private final String title;

    public MediaData(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
