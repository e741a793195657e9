/*
 * Funnels the player callbacks it overrides into onEvent, passing the callback's name, the url and
 * the extras. Because objects is passed as one argument next to url, args holds two elements,
 * {url, objects}, not the objects spread out.
 */
package app.base.media.player.listener;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * Every event of a player in one method, with the event's name and arguments.
 */
public abstract class VideoEventCallback implements VideoAllCallBack {

    public abstract void onEvent(String event, Object... args);

    @Override
    public void onPrepared(String url, Object... objects) {
        // For example, onPrepared("a.mp4", x, y) gives onEvent("onPrepared", "a.mp4", new
        // Object[]{x, y}).
        onEvent("onPrepared", url, objects);
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
        onEvent("onAutoComplete", url, objects);
    }

    @Override
    public void onPlayError(String url, Object... objects) {
        onEvent("onPlayError", url, objects);
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        onEvent("onQuitFullscreen", url, objects);
    }
}
