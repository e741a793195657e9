package note.detail;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import attachment.handler.EditorJsBridge;

/**
 * Keeps the parts of the note page's layout together: the list, the note web view in its header,
 * and the editor bridge that drives the web view.
 */
public class NoteLayoutHelper {

    private RecyclerView recyclerView;
    private WebView webView;
    private EditorJsBridge bridge;

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void attach(WebView webView) {
        this.webView = webView;
    }

    public void attach(EditorJsBridge bridge) {
        this.bridge = bridge;
    }
}
