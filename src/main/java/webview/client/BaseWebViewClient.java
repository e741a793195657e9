package webview.client;

import android.webkit.WebViewClient;

/**
 * The app's base WebViewClient.
 */
public class BaseWebViewClient extends WebViewClient {
}
