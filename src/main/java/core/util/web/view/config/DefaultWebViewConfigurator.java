package core.util.web.view.config;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's defaults: the given cache mode, UTF-8 text, pages fitted to the screen width.
 */
public class DefaultWebViewConfigurator implements WebViewConfigurator {

    private WebView webView;

    @Override
    public void init(WebView webView, int cacheMode) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(cacheMode);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    public WebSettings getSettings() {
        return webView.getSettings();
    }
}
