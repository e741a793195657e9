package app.core.common.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the data a web page sends back to its host activity, with its request code.
 */
public interface ClassChangeListener {
    void onDataReceived(Activity activity, int requestCode, Bundle data);
}
