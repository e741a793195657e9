/*
 * Downloads a URL into saveDir through OkDownload, writing to fileName.temp and renaming it to
 * fileName once the task completes. The setters must run before download, which reads url, saveDir
 * and fileName to build the task. The inner listener reads saveDir and fileName again when the
 * task ends. Start, progress, errors and completion go to the caller's Listener.
 */
package cloud.belrafen.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import downloader.core.DownloadCallback;
import common.network.HttpHeaders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask implements DownloadCallback {

    public com.liulishuo.okdownload.DownloadTask downloadTask;
    public String url;
    public String saveDir;
    public String fileName;

    @Override
    public void download(Listener callback) {
        // Progress callbacks come at most once every 20 ms, and setPassIfAlreadyCompleted(false)
        // makes a task that already completed run again instead of being skipped.
        downloadTask = new com.liulishuo.okdownload.DownloadTask.Builder(url, ensureSaveDir())
                .setFilename(getTempName())
                .setHeaderMapFields(buildHeaders())
                .setMinIntervalMillisCallbackProcess(20)
                .setPassIfAlreadyCompleted(false)

                .build();
        // enqueue returns at once, and every result arrives through DownloadTaskListener.
        downloadTask.enqueue(new DownloadTaskListener(callback));
    }

    @Override
    public void cancel() {
        // Does nothing if download was never called.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    private File ensureSaveDir() {
        // A null saveDir makes the File constructor throw NullPointerException, and the mkdirs
        // result is not checked.
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private Map<String, List<String>> buildHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        final List<String> userAgentList = new ArrayList<>();
        userAgentList.add(HttpHeaders.getUserAgent());

        final List<String> acceptLanguageList = new ArrayList<>();
        acceptLanguageList.add(HttpHeaders.getAcceptLanguage());
        headers.put("User-Agent", userAgentList);
        headers.put("Accept-Language", acceptLanguageList);
        // -1 (no temp file) and 0 (empty temp file) both send no range header; e.g. a 1024-byte
        // temp file sends "bytes=1024-" under the "rang" key.
        long downloadedLength = getDownloadedLength();
        if (downloadedLength > 0) {
            final List<String> list = new ArrayList<>();
            list.add("bytes=" + downloadedLength + "-");
            headers.put("rang", list);
        }
        return headers;
    }

    private long getDownloadedLength() {
        // find temp file
        File file = new File(saveDir, getTempName());
        if (file.exists()) {
            return file.length();
        }
        return -1;
    }

    private String getTempName() {
        return fileName + ".temp";
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Non-static, so taskEnd reads the outer saveDir and fileName as they are when the task ends,
     * not as they were at enqueue time.
     */
    public class DownloadTaskListener extends DownloadListener1 {

        public Listener callback;

        public DownloadTaskListener(Listener callback) {
            this.callback = callback;
        }

        @Override
        public void taskStart(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void retry(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull ResumeFailedCause cause) {
            if (cause != null && callback != null) {
                // Each retry reaches the caller as an error carrying the cause's enum name.
                callback.onError(cause.name());
            }
        }

        @Override
        public void connected(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentOffset, long totalLength) {
        }

        @Override
        public void progress(@NonNull com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
            if (callback != null) {
                // 回调进度条
                callback.onProgress(currentOffset, totalLength);
            }
        }

        @Override
        public void connectEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockCount, int currentBlockOffset, @NonNull Map<String, List<String>> responseHeaderFields) {
            super.connectEnd(task, blockCount, currentBlockOffset, responseHeaderFields);
        }

        @Override
        public void taskEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model info) {
            // The rename result is ignored, so onComplete gets newFile even if the rename failed;
            // if the temp file is gone, no callback fires at all.
            if (cause == EndCause.COMPLETED) {
                // 完成后,重命名文件
                File file = new File(saveDir, getTempName());
                if (file.exists()) {
                    File newFile = new File(saveDir, fileName);
                    file.renameTo(newFile);
                    if (callback != null) {
                        callback.onComplete(newFile);
                    }
                }
            } else if (realCause != null) {
                if (callback != null) {
                    callback.onError(realCause.getMessage());
                }
            }
        }
    }
}
