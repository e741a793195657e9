package com.shuyu.gsyvideoplayer.video;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (the library is not served): the standard
 * player, playing through android.media.MediaPlayer.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public void startPlayLogic() {
        prepareVideo();
    }
}
