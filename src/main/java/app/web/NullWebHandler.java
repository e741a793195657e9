/*
 * Implements WebHandler with no behaviour: open returns null, showPage does nothing, and both
 * handleUrl and shouldOverride return false, so no URL is ever reported as handled.
 */
package app.web;

import android.content.Context;

import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;

import app.web.handler.WebHandler;

public class NullWebHandler implements WebHandler {
    @Override
    public String open(Context context, WebLink link) {
        return null;
    }

    @Override
    public void showPage(Context context, Page page, String url) {

    }

    @Override
    public boolean handleUrl(String url, String title) {
        return false;
    }

    @Override
    public boolean shouldOverride(String url, String title, String extra) {
        return false;
    }
}
