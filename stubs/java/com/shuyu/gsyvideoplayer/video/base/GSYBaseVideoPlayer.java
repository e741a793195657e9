package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;

/**
 * Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: the type OrientationUtils works on.
 */
public abstract class GSYBaseVideoPlayer extends GSYVideoControlView {
    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }
}
