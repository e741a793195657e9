package core.util.web.view.client;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * The app's base WebChromeClient, bound to the activity that shows the page. A page's full-screen
 * views go to the host set with setCustomViewHost.
 */
public class BaseWebChromeClient extends WebChromeClient {

    public interface CustomViewHost {
        void showCustomView(View view, CustomViewCallback callback);

        void hideCustomView();
    }

    private final Activity activity;
    private CustomViewHost customViewHost;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setCustomViewHost(CustomViewHost host) {
        this.customViewHost = host;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customViewHost != null) {
            customViewHost.showCustomView(view, callback);
        } else {
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onHideCustomView() {
        if (customViewHost != null) {
            customViewHost.hideCustomView();
        }
    }
}
