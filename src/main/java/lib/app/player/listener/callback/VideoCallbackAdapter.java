package lib.app.player.listener.callback;

import android.view.MotionEvent;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

/**
 * The player's events, each ignored unless overridden, with the long press on the player.
 */
public class VideoCallbackAdapter extends GSYSampleCallBack {
    public void onLongPress(MotionEvent motionEvent) {
    }

    public void onStopped(String url, Object... objects) {
    }

    public void onSeekComplete(String url, Object... objects) {
    }
}
