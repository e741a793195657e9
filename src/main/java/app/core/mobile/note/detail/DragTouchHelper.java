package app.core.mobile.note.detail;

import android.webkit.WebView;

import attachment.handler.EditorJsBridge;

/**
 * Lets the user drag content in an editor WebView; a text selection (action mode) stops the drag.
 */
public class DragTouchHelper {
    private WebView webView;
    private EditorJsBridge bridge;
    private boolean selecting;

    public void attachWebView(WebView webView) {
        this.webView = webView;
    }

    public void attachBridge(EditorJsBridge bridge) {
        this.bridge = bridge;
    }

    public void onActionModeStart() {
        selecting = true;
    }

    public boolean canDrag() {
        return webView != null && bridge != null && !selecting;
    }
}
