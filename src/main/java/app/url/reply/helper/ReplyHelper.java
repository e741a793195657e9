package app.url.reply.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides a page's reply input panel: back and a hidden page close an open panel.
 */
public class ReplyHelper {

    private final View inputPanel;

    public ReplyHelper(View inputPanel) {
        this.inputPanel = inputPanel;
    }

    public boolean isInputShowing() {
        return inputPanel != null && inputPanel.getVisibility() == View.VISIBLE;
    }

    public void showInput() {
        if (inputPanel != null) {
            inputPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the panel and its keyboard.
     */
    public void hideInput() {
        if (inputPanel == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) inputPanel.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(inputPanel.getWindowToken(), 0);
        }
        inputPanel.setVisibility(View.GONE);
    }

    /**
     * Back closes an open panel and is consumed; otherwise it goes on.
     */
    public boolean onBackPressed() {
        if (isInputShowing()) {
            hideInput();
            return true;
        }
        return false;
    }

    public void onParentHidden() {
        hideInput();
    }
}
