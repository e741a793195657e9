package downloader.core;

import java.io.File;

/**
 * A download of one URL into a folder under a file name, told to a listener.
 */
public interface DownloadCallback {

    void download(Listener callback);

    void cancel();

    void setUrl(String url);

    void setSaveDir(String saveDir);

    void setFileName(String fileName);

    interface Listener {
        void onStart();

        void onProgress(long current, long total);

        void onComplete(File file);

        void onError(String message);
    }
}
