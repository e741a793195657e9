package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoManager (the library is not served): it knows the one
 * player that plays at a time and releases it.
 */
public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private GSYMediaPlayerListener listener;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    /**
     * Makes a player the playing one; the one playing before is released.
     */
    public void setListener(GSYMediaPlayerListener listener) {
        if (this.listener != null && this.listener != listener) {
            this.listener.onCompletion();
        }
        this.listener = listener;
    }

    public static void releaseAllVideos() {
        GSYMediaPlayerListener current = INSTANCE.listener;
        INSTANCE.listener = null;
        if (current != null) {
            current.onCompletion();
        }
    }
}
