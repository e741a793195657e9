package app.base.util;

import common.network.HttpHeaders;

/**
 * Facts about the app itself.
 */
public class AppInfo {
    public static final String BRAND_NAME = "elnoren";

    public static String userAgent = HttpHeaders.getUserAgent();
}
