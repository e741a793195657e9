package core.util.web.view.client;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The app's base WebChromeClient, bound to the activity that shows the page.
 */
public class BaseWebChromeClient extends WebChromeClient {

    private final Activity activity;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
