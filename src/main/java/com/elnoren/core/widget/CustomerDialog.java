/*
 * Builds the whole dialog in code: a vertical layout with a message line, a tip line and an
 * end-aligned row of two buttons, each hidden until a setter gives it content. Setters return the
 * dialog so calls chain before show(). Each resource-id overload resolves the string through the
 * dialog's context and defers to the String version. Both button setters go through bind, which
 * attaches the click handler and the DialogInterface constant it reports.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a message, an optional tip, and a negative and a positive button.
 * Either button dismisses the dialog after its listener (if any) has run.
 */
public class CustomerDialog extends Dialog {

    private final TextView messageView;
    private final TextView tipView;
    private final Button negativeButton;
    private final Button positiveButton;

    public CustomerDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView below; calling it after content is
        // set throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels, so at density 2.0 the padding is 32 px on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        // Views start GONE so an unset message, tip or button takes no space in the layout.
        messageView.setVisibility(View.GONE);
        root.addView(messageView);
        tipView = new TextView(context);
        tipView.setVisibility(View.GONE);
        root.addView(tipView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        // Negative is added before positive, so it sits to the left of it in the end-aligned row.
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons);
        setContentView(root);
    }

    public CustomerDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomerDialog setMessage(int resId) {
        return setMessage(getContext().getString(resId));
    }

    public CustomerDialog setTipText(String tip) {
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomerDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public CustomerDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }

    public CustomerDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public CustomerDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    /**
     * Calling a button setter again replaces both text and handler, since a View keeps a single
     * OnClickListener.
     */
    private void bind(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // The listener receives the dialog itself as the DialogInterface, plus
                // BUTTON_NEGATIVE or BUTTON_POSITIVE.
                listener.onClick(this, which);
            }
            // Runs even when the listener is null, so a button set without a listener just closes
            // the dialog.
            dismiss();
        });
    }
}
