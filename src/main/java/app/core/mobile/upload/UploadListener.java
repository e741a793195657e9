/*
 * Callbacks for one attachment's upload: start, skip, success, failure, and progress as a count
 * out of max. onAttachmentUpdated has an empty default, so implementers may leave it out.
 */
package app.core.mobile.upload;

import com.elnoren.mobile.attachment.UploadAttachment;

/**
 * Hears the uploads of attachments.
 */
public interface UploadListener {
    void onStart(UploadAttachment attachment);

    void onSkip(UploadAttachment attachment);

    void onSuccess(UploadAttachment attachment);

    void onFail(UploadAttachment attachment);

    void onProgress(UploadAttachment attachment, int progress, int max);

    default void onAttachmentUpdated(UploadAttachment attachment) {
    }
}
