package note.loader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import core.util.web.view.client.BaseWebChromeClient;

/**
 * Ties a note page's WebView to its list: the page's full-screen views (a video in the body) are
 * shown over the list in the WebView's parent, and back closes such a view first.
 */
public class NoteDataLoader implements BaseWebChromeClient.CustomViewHost {

    private RecyclerView recyclerView;
    private WebView webView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public void bindChromeClient(BaseWebChromeClient client) {
        client.setCustomViewHost(this);
    }

    public void bind(RecyclerView recyclerView, WebView webView) {
        this.recyclerView = recyclerView;
        this.webView = webView;
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (recyclerView == null || !(recyclerView.getParent() instanceof ViewGroup)) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) recyclerView.getParent()).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    /**
     * False when back only closed a full-screen view; true when the page may go back.
     */
    public boolean onBackPressed() {
        if (customView != null) {
            hideCustomView();
            return false;
        }
        return true;
    }
}
