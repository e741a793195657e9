package web.client;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Answers a page's requests for files on the device (the note's local images and attachments)
 * from the files themselves; every other request, and any request once the page's fragment has
 * left its activity, goes on to the network (null).
 */
public class ResourceInterceptor {

    public static WebResourceResponse intercept(Fragment fragment, WebView view, WebResourceRequest request) {
        if (fragment == null || fragment.getActivity() == null || request == null || request.getUrl() == null) {
            return null;
        }
        Uri url = request.getUrl();
        if (!"file".equalsIgnoreCase(url.getScheme()) || url.getPath() == null) {
            return null;
        }
        File file = new File(url.getPath());
        if (!file.isFile()) {
            return null;
        }
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        try {
            return new WebResourceResponse(mimeType == null ? "application/octet-stream" : mimeType, null,
                    new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
