package base.core.editor;

import java.util.UUID;

/**
 * Receives the answer of a script run in the editor page; the page hands it back under this
 * callback's key.
 */
public abstract class StringCallback {

    private final String key = UUID.randomUUID().toString();

    public String getKey() {
        return key;
    }

    /**
     * True when the page answers with several values: the callback takes them (overrides onResults).
     */
    public boolean isResults() {
        try {
            return getClass().getMethod("onResults", String[].class).getDeclaringClass() != StringCallback.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * The bridge hands answers on through its main-thread handler.
     */
    public boolean isMainThread() {
        return true;
    }

    public void onResult(String result) {
    }

    public void onResults(String... results) {
    }
}
