package app.core.mobile.refresh;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the views of the attachments on a page (uploads and live courses change their state
 * while the page shows them): while the page is in front and has attachments, it tells its
 * listener every few seconds.
 */
public class DataRefresher {
    public static final long INTERVAL_MS = 5000;

    public interface UpdateListener {
        void onUpdate();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Attachment> attachments = new ArrayList<>();
    private UpdateListener listener;
    private boolean resumed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onUpdate();
            }
            schedule();
        }
    };

    public DataRefresher(Activity activity, UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * A null attachment is ignored.
     */
    public void addAttachment(Attachment attachment) {
        if (attachment != null) {
            attachments.add(attachment);
            schedule();
        }
    }

    public void addAttachment(List<Attachment> list) {
        if (list != null) {
            for (Attachment attachment : list) {
                addAttachment(attachment);
            }
        }
    }

    public void resume() {
        resumed = true;
        schedule();
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(tick);
    }

    public void release() {
        pause();
        attachments.clear();
        listener = null;
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (resumed && !attachments.isEmpty()) {
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }
}
