package lib.app.player.listener.callback;

import android.view.MotionEvent;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

/**
 * The player's events, with the app's own besides the library's: stopped, seek done, long press.
 */
public class VideoCallbackAdapter extends GSYSampleCallBack {
    public void onStopped(String url, Object... objects) {
    }

    public void onSeekComplete(String url, Object... objects) {
    }

    public void onLongPress(MotionEvent motionEvent) {
    }
}
