package testutil;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView shadow that plays a page which loads at once: a loaded URL finishes on the next turn
 * of the main looper and every script is kept (Robolectric's keeps the last only). Of the scripts
 * run for a value, the note template's answers the two the note screen waits on: custom
 * attachment tags are off unless a test turns them on, and the note's content is in ("null").
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<>();
    /** The page's answer to whether the user's custom attachment tags are on ("1") or off. */
    public static String authority = "0";
    /** The height of the page's content, as the page reports it. */
    public static int contentHeight;

    @RealObject
    private WebView view;

    public static void reset() {
        scripts.clear();
        contentHeight = 0;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null) {
                getWebViewClient().onPageFinished(view, url);
            }
        });
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
        String js = script.replaceFirst("^javascript:", "");
        if (callback != null && (js.startsWith("getUIAttachmentAuthority") || js.startsWith("zss_editor.insertJson"))) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(js.startsWith("get") ? authority : "null"));
        }
    }

    @Implementation
    protected int getContentHeight() {
        return contentHeight;
    }

    /**
     * The scripts that start with the given text.
     */
    public static List<String> find(String start) {
        List<String> found = new ArrayList<>();
        for (String script : scripts) {
            if (script.replaceFirst("^javascript:", "").startsWith(start)) {
                found.add(script);
            }
        }
        return found;
    }
}
