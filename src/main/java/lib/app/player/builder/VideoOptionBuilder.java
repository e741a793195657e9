/*
 * Extends the GSY player option builder with one extra listener for the full-screen button. The
 * overridden setters only forward to the base builder and return this type, so
 * setEnlargeClickListener can come anywhere in a chain of calls. build applies the base options
 * first. Then, if a listener was set, it puts that listener on the player's full-screen button.
 */
package lib.app.player.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * GSYVideoOptionBuilder with the enlarge button: its listener goes on the player's full-screen
 * button. The setters called before it keep this type in a chain.
 */
public class VideoOptionBuilder extends GSYVideoOptionBuilder {

    /**
     * Null until set. While it is null, build leaves the full-screen button as the base builder
     * set it up.
     */
    private View.OnClickListener enlargeClickListener;

    public VideoOptionBuilder setEnlargeClickListener(View.OnClickListener listener) {
        enlargeClickListener = listener;
        return this;
    }

    @Override
    public void build(GSYBaseVideoPlayer player) {
        // Runs first, so that the enlarge listener is the last one set on the button, whatever the
        // base build put there.
        super.build(player);
        if (enlargeClickListener != null) {
            player.getFullscreenButton().setOnClickListener(enlargeClickListener);
        }
    }

    /**
     * Narrowing the return type to VideoOptionBuilder is what lets a chain of calls reach
     * setEnlargeClickListener. Every setter below does the same.
     */
    @Override
    public VideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        super.setRotateViewAuto(rotateViewAuto);
        return this;
    }

    @Override
    public VideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        super.setCacheWithPlay(cacheWithPlay);
        return this;
    }

    @Override
    public VideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        super.setIsTouchWiget(isTouchWiget);
        return this;
    }

    @Override
    public VideoOptionBuilder setHideKey(boolean hideKey) {
        super.setHideKey(hideKey);
        return this;
    }

    @Override
    public VideoOptionBuilder setNeedShowWifiTip(boolean needShowWifiTip) {
        super.setNeedShowWifiTip(needShowWifiTip);
        return this;
    }

    @Override
    public VideoOptionBuilder setLockClickListener(LockClickListener lockClickListener) {
        super.setLockClickListener(lockClickListener);
        return this;
    }

    @Override
    public VideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        super.setShowFullAnimation(showFullAnimation);
        return this;
    }

    @Override
    public VideoOptionBuilder setLockLand(boolean lockLand) {
        super.setLockLand(lockLand);
        return this;
    }

    @Override
    public VideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        super.setAutoFullWithSize(autoFullWithSize);
        return this;
    }

    @Override
    public VideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        super.setNeedLockFull(needLockFull);
        return this;
    }

    @Override
    public VideoOptionBuilder setStartAfterPrepared(boolean startAfterPrepared) {
        super.setStartAfterPrepared(startAfterPrepared);
        return this;
    }
}
