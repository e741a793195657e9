package app.common.clip;

/**
 * One item the app put on its own clipboard: an attachment's JSON, html or an image path or URL.
 */
public class ClipItem {
    private final String text;

    public ClipItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
