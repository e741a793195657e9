package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Title bar with a back action on the left.
 */
public class CToolbar extends FrameLayout {

    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View v);
    }

    private final TextView leftAction;
    private final TextView titleView;
    private OnActionClickListener listener;

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        leftAction = new TextView(context);
        leftAction.setText(R.string.back);
        leftAction.setTextColor(Color.parseColor("#0099FF"));
        leftAction.setGravity(Gravity.CENTER);
        leftAction.setPadding(32, 0, 32, 0);
        leftAction.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionClick(this, v);
            }
        });
        addView(leftAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public View getLeftAction() {
        return leftAction;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }
}
