package app.core.ui.page;

/**
 * What a reading page tells the screen that hosts it: whether back stays inside the page, and the
 * page's taps, scrolling, selection and loading progress.
 */
public interface BackPressHandler {
    boolean canGoBack();

    void onImageTapped(String url);

    void onLinkTapped(String url);

    void onHighLightChange(String script);

    void onProgressChanged(int completed, int total);

    void onProgressFinished();

    void setEnableSliding(boolean enable);

    void recreate();

    void onRangeChanged(int min, int max);

    void onPageScrolled(int position);

    void cleanupCache();
}
