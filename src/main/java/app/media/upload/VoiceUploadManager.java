package app.media.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVoice;

import java.io.File;

import app.core.mobile.resource.upload.NoteUploadManager;
import app.main.editor.data.EditorDataManager;

/**
 * Uploads the recorded file of a voice attachment (type 26) through NoteUploadManager, then keeps
 * the server's object id in the attachment and in the editor data of the note it belongs to.
 */
public class VoiceUploadManager {
    public static final int ATTACHMENT_TYPE_VOICE = 26;
    /** The cloud-disk type of a voice file (0 is a picture, 1 a video). */
    public static final int FILE_TYPE_VOICE = 2;

    private static VoiceUploadManager instance;

    private final Context context;

    private VoiceUploadManager(Context context) {
        this.context = context;
    }

    public static synchronized VoiceUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A voice already uploaded (objectId2 set) or without a local file is left alone.
     */
    public void upload(final Attachment attachment, final String editorDataId, int from) {
        AttVoice voice = attachment.getAtt_voice();
        if (voice == null || !TextUtils.isEmpty(voice.getObjectId2()) || TextUtils.isEmpty(voice.getLocal_Path())
                || !new File(voice.getLocal_Path()).exists()) {
            return;
        }
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(ATTACHMENT_TYPE_VOICE);
        upload.setId(editorDataId);
        upload.setFrom(from);
        NoteUploadManager.getInstance(context).upload(upload, new File(voice.getLocal_Path()), FILE_TYPE_VOICE,
                new NoteUploadManager.UploadedCallback() {
                    @Override
                    public void onUploaded(UploadAttachment uploaded, String objectId, String resid) {
                        attachment.getAtt_voice().setObjectId2(objectId);
                        EditorDataManager.getInstance(context).updateAttachment(editorDataId, attachment);
                    }
                });
    }
}
