package lib.app.player.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The player's orientation control under the app's names.
 */
public class OrientationHelper extends OrientationUtils {

    public OrientationHelper(Activity activity, GSYBaseVideoPlayer player) {
        super(activity, player);
    }

    public void setAutoRotate(boolean enabled) {
        setEnable(enabled);
    }

    public void toggleFullscreen() {
        resolveByClick();
    }

    public void release() {
        releaseListener();
    }
}
