package core.util.web.view.config;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up a WebView's settings for a screen.
 */
public interface WebViewConfigurator {

    /**
     * @param cacheMode one of WebSettings' cache modes (-1 is LOAD_DEFAULT)
     */
    void init(WebView webView, int cacheMode);

    WebSettings getSettings();
}
