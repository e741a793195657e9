package app.base.util;

/**
 * Facts about the app itself.
 */
public class AppInfo {
    public static final String BRAND_NAME = "elnoren";
}
