package app.core.screencast.manager;

/**
 * The answer to one cast status query.
 */
public interface ScreenCastStatusCallback {
    void onStatus(int status);

    void onLoading();

    void onError(String message);
}
