package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's GSYMediaPlayerListener: what the manager tells a player.
 */
public interface GSYMediaPlayerListener {
    /** The manager released this player. */
    void onCompletion();
}
