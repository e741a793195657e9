package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's GSYSampleCallBack: a VideoAllCallBack that ignores every event.
 */
public class GSYSampleCallBack implements VideoAllCallBack {
    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }
}
