package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoPlayer.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    public GSYVideoPlayer(Context context) {
        super(context);
    }
}
