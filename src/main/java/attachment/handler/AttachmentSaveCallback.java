/*
 * Caches an attachment once a string result arrives. It prefers the attachment parsed from the
 * result JSON and falls back to the one passed at construction when the result is empty or does
 * not parse.
 */
package attachment.handler;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import base.core.editor.StringCallback;
import base.core.mobile.attachment.AttachmentManager;

public class AttachmentSaveCallback extends StringCallback {

    public final EditorJsBridge controller;
    public final Attachment attachment;

    public AttachmentSaveCallback(EditorJsBridge controller, Attachment attachment) {
        this.controller = controller;
        this.attachment = attachment;
    }

    @Override
    public void onResult(String result) {
        // The empty case and the unparseable case both cache the constructor's attachment, so
        // every result caches exactly one attachment.
        if (!TextUtils.isEmpty(result)) {
            Attachment parsed = Attachment.getAttachmentFromJson(result);
            if (parsed != null) {
                AttachmentManager.getInstance().cacheAttachment(EditorJsBridge.getContext(controller), parsed);
            } else {
                AttachmentManager.getInstance().cacheAttachment(EditorJsBridge.getContext(controller), attachment);
            }
        } else {
            AttachmentManager.getInstance().cacheAttachment(EditorJsBridge.getContext(controller), attachment);
        }
    }

}
