package app.core.library.attachment;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.live.LiveStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a page's attachments and answers the live status of its course (live) attachments,
 * telling the listener each status it answers so the page can show it.
 */
public class AttachmentHelper {

    public interface Listener {
        void sendLiveStatus(String cid, LiveStatus liveStatus);

        void onAttachmentEvent(Attachment attachment, String value);
    }

    private final Activity activity;
    private final List<Attachment> attachments = new ArrayList<>();
    private Listener listener;

    public AttachmentHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAttachments(List<Attachment> list) {
        attachments.clear();
        addAttachments(list);
    }

    public void addAttachments(List<Attachment> list) {
        if (list != null) {
            attachments.addAll(list);
        }
    }

    /**
     * The status of the course attachment with this cid, or null when the page has none.
     */
    public LiveStatus queryLiveStatus(String cid) {
        for (Attachment attachment : attachments) {
            AttChatCourse course = attachment.getAtt_chat_course();
            if (course != null && cid != null && cid.equals(attachment.getCid())) {
                LiveStatus status = new LiveStatus(course.getStatus());
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.sendLiveStatus(cid, status);
                }
                return status;
            }
        }
        return null;
    }

    public void release() {
        attachments.clear();
    }
}
