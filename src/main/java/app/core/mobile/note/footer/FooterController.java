package app.core.mobile.note.footer;

import android.text.TextUtils;

/**
 * State of the reply list's footer: its text ("that is all") and whether a page is loading.
 */
public class FooterController {

    private String text = "";
    private boolean loading;

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The footer is worth a row while a page loads or while it has something to say.
     */
    public boolean shouldShowFooter() {
        return loading || !TextUtils.isEmpty(text);
    }
}
