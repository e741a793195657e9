/*
 * Horizontal bar of five equal-width buttons that forward clicks to one OnOptionListener, the
 * first four with the orientation read at click time. Visibility works on two levels. start and
 * hide show or hide the whole bar, which starts hidden. Each button's visibility tracks
 * ClassCastScreenManager's status through a listener registered on attach and removed on detach,
 * so a button shows only after start and while the status is casting.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.core.screencast.manager.ScreenCastStatusListener;

/**
 * The remote for a screen cast: previous, next, zoom in, zoom out and reset. Each button reports
 * with the screen's orientation (android.content.res.Configuration.ORIENTATION_*), so the cast can follow it.
 * The buttons show only while the cast manager's status is casting, following its changes while the
 * remote is attached to a window.
 */
public class ScreenCastController extends LinearLayout {

    public interface OnOptionListener {
        void onZoomIn(int orientation);

        void onZoomOut(int orientation);

        void onPrevious(int orientation);

        void onNext(int orientation);

        void onReset();
    }

    private OnOptionListener onOptionListener;
    /**
     * One listener instance is kept in a field so that the same object is both added and removed.
     */
    private final ScreenCastStatusListener statusListener = this::showButtons;

    public ScreenCastController(Context context) {
        this(context, null);
    }

    public ScreenCastController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        addButton(R.string.screen_cast_previous, () -> onOptionListener.onPrevious(orientation()));
        addButton(R.string.screen_cast_next, () -> onOptionListener.onNext(orientation()));
        addButton(R.string.screen_cast_zoom_in, () -> onOptionListener.onZoomIn(orientation()));
        addButton(R.string.screen_cast_zoom_out, () -> onOptionListener.onZoomOut(orientation()));
        // The lambdas dereference onOptionListener without a check because addButton only runs
        // them when one is set.
        addButton(R.string.screen_cast_reset, () -> onOptionListener.onReset());
    }

    private void addButton(int label, final Runnable action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            if (onOptionListener != null) {
                action.run();
            }
        });
        // Width 0 with weight 1 splits the row evenly among the buttons.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ClassCastScreenManager.getInstance().addListener(statusListener);
        // Applies the current status at once, so the buttons match it without waiting for a change
        // to be reported.
        showButtons(ClassCastScreenManager.getInstance().getStatus());
    }

    @Override
    protected void onDetachedFromWindow() {
        ClassCastScreenManager.getInstance().removeListener(statusListener);
        super.onDetachedFromWindow();
    }

    private void showButtons(int status) {
        for (int i = 0; i < getChildCount(); i++) {
            // Any status other than STATUS_CASTING hides every button.
            getChildAt(i).setVisibility(status == ClassCastScreenManager.STATUS_CASTING ? VISIBLE : GONE);
        }
    }

    private int orientation() {
        return getResources().getConfiguration().orientation;
    }

    public void setOnOptionListener(OnOptionListener listener) {
        this.onOptionListener = listener;
    }

    /**
     * Shows the remote: a cast has started.
     */
    public void start() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
