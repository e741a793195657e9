package lib.app.player.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The player's screen orientation, with the app's names for OrientationUtils' calls.
 */
public class OrientationHelper extends OrientationUtils {

    public OrientationHelper(Activity activity, GSYBaseVideoPlayer player) {
        super(activity, player);
    }

    public void setAutoRotate(boolean autoRotate) {
        setEnable(autoRotate);
    }

    public void backToPortrait() {
        backToProtVideo();
    }

    public void release() {
        releaseListener();
    }

    public void toggleFullscreen() {
        resolveByClick();
    }
}
