/*
 * Turns a string result into an attachment to play. The parsed or fallback attachment is fetched
 * through AttachmentManager, and each value the returned LiveData emits opens that attachment's
 * video URL through the bridge.
 */
package attachment.handler;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import base.core.editor.StringCallback;
import base.core.mobile.attachment.AttachmentManager;

public class VideoAttachmentLoader extends StringCallback {

    public final EditorJsBridge controller;
    public final Attachment attachment;

    public VideoAttachmentLoader(EditorJsBridge controller, Attachment attachment) {
        this.controller = controller;
        this.attachment = attachment;
    }

    @Override
    public void onResult(String result) {
        LiveData dataLd;
        if (!TextUtils.isEmpty(result)) {
            Attachment attachmentFromJson = Attachment.getAttachmentFromJson(result);
            // If the JSON does not parse, the attachment given at construction is fetched instead.
            if (attachmentFromJson != null) {
                dataLd = AttachmentManager.getInstance().fetchAttachment(EditorJsBridge.getContext(controller), attachmentFromJson);
            } else {
                dataLd = AttachmentManager.getInstance().fetchAttachment(EditorJsBridge.getContext(controller), attachment);
            }
            if (dataLd != null) {
                // The bridge's context is cast to LifecycleOwner, so it must implement that
                // interface or the cast throws, and observation ends with that lifecycle.
                dataLd.observe((LifecycleOwner) EditorJsBridge.getContext(controller), (Observer<Attachment>) att ->
                        controller.openVideoUrl(att.getCid(), att.getAtt_video().getUrl())
                );
            }
        } else {
            // An empty result only caches the given attachment, with no fetch and no video opened.
            AttachmentManager.getInstance().cacheAttachment(EditorJsBridge.getContext(controller), attachment);
        }
    }

}
