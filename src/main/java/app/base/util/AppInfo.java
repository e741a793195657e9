package app.base.util;

import common.network.HttpHeaders;

/**
 * Facts about the app that its requests carry.
 */
public class AppInfo {
    public static String userAgent = HttpHeaders.getUserAgent();
}
