package base.core.mobile.attachment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;

import java.util.HashMap;
import java.util.Map;

/**
 * The attachments the editor page handed over, by cid, so a later request gets the full one.
 */
public class AttachmentManager {
    private static final AttachmentManager INSTANCE = new AttachmentManager();
    private final Map<String, Attachment> cache = new HashMap<>();

    public static AttachmentManager getInstance() {
        return INSTANCE;
    }

    public void cacheAttachment(Context context, Attachment attachment) {
        cache.put(attachment.getCid(), attachment);
    }

    /**
     * The cached attachment with the same cid, or the given one when none is cached.
     */
    public LiveData<Attachment> fetchAttachment(Context context, Attachment attachment) {
        MutableLiveData<Attachment> result = new MutableLiveData<>();
        Attachment cached = cache.get(attachment.getCid());
        result.setValue(cached != null ? cached : attachment);
        return result;
    }
}
