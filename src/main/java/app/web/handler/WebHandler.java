/*
 * Declares four operations: opening a WebLink, showing a Page at a url, and two url checks that
 * return booleans.
 */
package app.web.handler;

import android.content.Context;

import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;

/**
 * Opens the app's web pages.
 */
public interface WebHandler {
    String open(Context context, WebLink link);

    void showPage(Context context, Page page, String url);

    boolean handleUrl(String url, String title);

    boolean shouldOverride(String url, String title, String extra);
}
