package com.fanzhou.ui;

/**
 * The app's web client settings.
 */
public class WebClient {
    /**
     * Added to the WebView user agent so pages know the app.
     */
    public static final String USER_AGENT_SUFFIX = " ElnorenMobile/1.0.0";
}
