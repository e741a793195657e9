/*
 * A text view showing the upload-waiting string. It starts hidden, and showWaiting and hideWaiting
 * switch it between VISIBLE and GONE.
 */
package com.elnoren.webkit.layer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Says that a video waits for its upload.
 */
public class UploadWaitingView extends TextView {

    public UploadWaitingView(Context context) {
        this(context, null);
    }

    public UploadWaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.upload_waiting);
        // The view takes no space in layout until showWaiting is called.
        setVisibility(GONE);
    }

    public void showWaiting() {
        setVisibility(VISIBLE);
    }

    public void hideWaiting() {
        setVisibility(GONE);
    }
}
