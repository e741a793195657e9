package common.network;

import android.os.Build;

import java.util.Locale;

/**
 * The headers the app sends with its own downloads.
 */
public class HttpHeaders {

    public static String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
