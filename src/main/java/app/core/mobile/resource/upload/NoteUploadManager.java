/*
 * Keeps one instance per process, built on the application context, and a list of upload
 * listeners. upload() runs an UploadTask on the thread pool, and the task's start and progress go
 * out to every listener. On the task's result the raw reply is parsed: a true "result" field with
 * a "data" object that has an objectId is a success. On success the UploadedCallback runs first
 * and then each listener gets onSuccess; anything else gives each listener onFail.
 */
package app.core.mobile.resource.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.mobile.upload.UploadListener;
import cloud.evvelor.UploadTask;
import common.json.JsonParser;

/**
 * Uploads the files of note attachments (other than videos) to the cloud disk and tells the
 * registered listeners how each upload goes.
 */
public class NoteUploadManager {

    /**
     * Writes the server's ids into the attachment before the listeners hear of the success.
     */
    public interface UploadedCallback {
        void onUploaded(UploadAttachment attachment, String objectId, String resid);
    }

    /**
     * Created lazily in getInstance, which is synchronized so that two threads cannot build two
     * instances.
     */
    private static NoteUploadManager instance;

    private final Context context;
    /**
     * A copy-on-write list lets listeners be added or removed while an upload callback is
     * iterating them.
     */
    private final List<UploadListener> listeners = new CopyOnWriteArrayList<>();

    private NoteUploadManager(Context context) {
        this.context = context;
    }

    public static synchronized NoteUploadManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new NoteUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(UploadListener listener) {
        // A listener added twice is kept once, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends the file as the given cloud-disk type; a reply without an objectId is a failure.
     */
    public void upload(final UploadAttachment attachment, File file, int type, final UploadedCallback callback) {
        UploadTask task = new UploadTask(file, context, type, 0);
        task.setCallback(new UploadTask.UploadCallback() {
            @Override
            public void onStart() {
                for (UploadListener listener : listeners) {
                    listener.onStart(attachment);
                }
            }

            @Override
            public void onResult(Result result) {
                CloudDiskFile1 uploaded = null;
                try {
                    JSONObject json = new JSONObject(result.getRawData());
                    // optBoolean gives false for a missing field, so a reply with no "result"
                    // counts as a failure.
                    if (json.optBoolean("result")) {
                        uploaded = JsonParser.fromJson(json.optString("data"), CloudDiskFile1.class);
                    }
                } catch (Exception e) {
                    // no reply or not JSON: a failure
                }
                // Example: a reply of {"result":true,"data":{}} parses, but it has no objectId, so
                // the upload fails and the callback is not called.
                boolean success = uploaded != null && uploaded.getObjectId() != null;
                if (success) {
                    // Runs before the listener loop so that listeners hearing onSuccess see the
                    // attachment already holding the server's ids; callback must be non-null for a
                    // successful upload.
                    callback.onUploaded(attachment, uploaded.getObjectId(), uploaded.getResid());
                }
                for (UploadListener listener : listeners) {
                    if (success) {
                        listener.onSuccess(attachment);
                    } else {
                        listener.onFail(attachment);
                    }
                }
            }

            @Override
            public void onProgress(int progress, int maxProgress) {
                for (UploadListener listener : listeners) {
                    listener.onProgress(attachment, progress, maxProgress);
                }
            }
        });
        // The thread pool executor lets this upload run alongside others rather than queuing
        // behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
