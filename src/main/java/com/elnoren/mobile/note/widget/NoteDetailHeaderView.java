package com.elnoren.mobile.note.widget;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.web.InfoProvider;
import app.web.JsBridgeFactory;
import app.web.WebViewPreloader;

/**
 * The note page's list header: it holds the note web view, taken from the pool of preloaded web
 * views (bridge "javaJs"), so the page template may already be loaded when the note opens.
 */
public class NoteDetailHeaderView extends FrameLayout {

    private static final String BRIDGE_NAME = "javaJs";

    private WebViewPreloader preloadWebView;

    public NoteDetailHeaderView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes a web view from the pool for this page's activity, with the given source of the page
     * to load, and puts it in this header.
     */
    public void setInfoProvider(InfoProvider infoProvider) {
        if (preloadWebView != null || !(getContext() instanceof Activity)) {
            return;
        }
        preloadWebView = WebViewPreloader.obtain((Activity) getContext(), NoteDetailWebView.class,
                JsBridgeFactory.create(BRIDGE_NAME), infoProvider);
        if (preloadWebView == null) {
            return;
        }
        WebView webView = preloadWebView.getWebView();
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        preloadWebView.setContainer(this);
    }

    public WebViewPreloader getPreloadWebView() {
        return preloadWebView;
    }
}
