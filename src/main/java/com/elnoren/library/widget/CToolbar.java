/*
 * Lays out a white title bar in code as a FrameLayout: the back action pinned to the start, the
 * title centered, and a horizontal row at the end holding rightAction2 then rightAction. Every
 * action routes its click to onActionClick, which hands the tapped view to the single
 * OnActionClickListener, so the listener tells actions apart by comparing that view with the
 * getters. Callers change the title through setTitle and show, label or restyle actions through
 * the getters.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * Title bar with a back action on the left, a title and two actions on the right (hidden until
 * shown). A tap on any action goes to the action listener.
 */
public class CToolbar extends FrameLayout {

    /**
     * v is the ActionView that was tapped: the left action or one of the two right actions.
     */
    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View v);
    }

    private final ActionView leftAction;
    private final AppCompatTextView titleView;
    private final ActionView rightAction;
    private final ActionView rightAction2;
    private OnActionClickListener listener;

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        leftAction = new ActionView(context);
        leftAction.setText(R.string.back);
        leftAction.setTextColor(Color.parseColor("#0099FF"));
        leftAction.setGravity(Gravity.CENTER);
        // Padding values are raw pixels, not dp, so the gap shrinks on denser screens.
        leftAction.setPadding(32, 0, 32, 0);
        leftAction.setOnClickListener(this::onActionClick);
        addView(leftAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        titleView = new AppCompatTextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        // rightAction2 is created and added first, so it sits to the left of rightAction, which
        // ends up at the far end.
        rightAction2 = newRightAction(context);
        rightAction = newRightAction(context);
        right.addView(rightAction2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        right.addView(rightAction, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    private ActionView newRightAction(Context context) {
        ActionView action = new ActionView(context);
        action.setTextColor(Color.parseColor("#0099FF"));
        action.setGravity(Gravity.CENTER);
        action.setPadding(24, 0, 24, 0);
        // Right actions stay GONE until a caller makes them visible through getRightAction or
        // getRightAction2.
        action.setVisibility(GONE);
        action.setOnClickListener(this::onActionClick);
        return action;
    }

    private void onActionClick(View v) {
        // Taps that come before a listener is set are ignored.
        if (listener != null) {
            listener.onActionClick(this, v);
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null turns click
     * reporting off.
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }
}
