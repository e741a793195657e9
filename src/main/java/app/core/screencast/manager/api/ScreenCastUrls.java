/*
 * Builds the cast service's absolute addresses by appending a path to HOST, which ends in a slash,
 * so the joins need none. pageUrl adds cmd by plain concatenation, while planUrl goes through
 * Uri.Builder, which percent-encodes each value after turning the ints to text with "" + n.
 */
package app.core.screencast.manager.api;

import android.net.Uri;

/**
 * The cast service's URLs.
 */
public class ScreenCastUrls {

    public static final String HOST = "https://x.classcast.example/";

    public static String commandUrl() {
        return HOST + "screen/command";
    }

    public static String controlUrl() {
        return HOST + "screen/control";
    }

    public static String videoPlayerUrl() {
        return HOST + "screen/video/player";
    }

    public static String pageUrl(int cmd) {
        return HOST + "screen/page?cmd=" + cmd;
    }

    public static String planUrl(String id, String id2, int id3, int cmd, int isScreenVideo) {
        return Uri.parse(HOST + "screen/plan").buildUpon()
                .appendQueryParameter("id", id)
                .appendQueryParameter("id2", id2)
                .appendQueryParameter("id3", "" + id3)
                .appendQueryParameter("cmd", "" + cmd)
                .appendQueryParameter("isScreenVideo", "" + isScreenVideo)
                .build().toString();
    }
}
