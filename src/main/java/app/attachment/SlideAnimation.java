/*
 * Slides a view inside a LinearLayout by stepping its bottomMargin from its current value either
 * to 0 (show) or to minus its height (hide), and requests a layout on each frame. Both margins are
 * fixed at construction, and an optional MarginListener receives the margin after each step.
 */
package app.attachment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import app.study.base.log.LogUtil;

/**
 * 改变线性布局的bottomMargin达到slide的效果
 * <p>
 * usage:
 * SlideAnimation slideAnimation = new SlideAnimation(v, 1000, true);
 * v.startAnimation(slideAnimation);
 */
public class SlideAnimation extends Animation {
    public static final String TAG = SlideAnimation.class.getSimpleName();
    /**
     * Called on every frame with the bottomMargin just applied, including the final value.
     */
    public interface MarginListener{
     public    void onMarginChanged(int margin);
    }
    public View view = null; // slide object
    public LinearLayout.LayoutParams layoutParams = null; // LinearLayout 或者它的子类
    public int startMargin = 0; // 动画开始时 bottomMargin
    public int endMargin = 0;  // 动画结束时 bottomMargin
    public MarginListener listener;

    public SlideAnimation(View v) {
        init(v, 500, false);
    }

    public SlideAnimation(View v, boolean isHide) {
        init(v, 500, isHide);
    }

    public SlideAnimation(View v, int duration, boolean isHide) {
        init(v, duration, isHide);
    }

    /**
     * The layout params must be LinearLayout.LayoutParams or the cast throws. getHeight() is read
     * now, so a view not yet laid out gives a hide target of 0. The view is made visible here,
     * before the animation starts.
     */
    private void init(View v, int duration, boolean isHide) {
        setDuration(duration);
        view = v;
        layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        startMargin = layoutParams.bottomMargin;
        if (isHide) {
            endMargin = 0 - v.getHeight(); // slide 出屏幕，endMargin 取负值
        } else {
            endMargin = 0;  // 一般Slide出来目的地就是 bottomMargin = 0
        }
        LogUtil.log(TAG,"mStart:" + startMargin +", mEnd:" + endMargin);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // 每次加 一点点bottomMargin,达到动画效果
            layoutParams.bottomMargin = startMargin+ (int) ((endMargin - startMargin) * interpolatedTime);
            view.requestLayout();
        } else {
            // The last frame sets endMargin exactly, so no truncation from the int cast is left
            // over.
            layoutParams.bottomMargin = endMargin;
            view.requestLayout();
            // 如果是slide消失动画，执行完毕后，设置Visibility
            if(endMargin != 0){
                view.setVisibility(View.GONE);
            }
        }
        if(listener != null){
            listener.onMarginChanged(layoutParams.bottomMargin);
        }
    }

    public MarginListener getListener() {
        return listener;
    }

    public void setListener(MarginListener listener) {
        this.listener = listener;
    }
}
