package app.core.mobile.share.helper;

/**
 * The share helper a page keeps: the address the page's content is shared under.
 */
public class ShareHelper {

    private String url;

    public String getUrl() {
        return url;
    }

    public void updateUrl(String url) {
        this.url = url;
    }
}
