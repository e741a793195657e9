/*
 * Handles the confirm button of the fragment's input dialog. It reads the entered text, then
 * either just reloads the attachment list or queues an upload of the new text for the attachment's
 * cid, and finally closes the dialog.
 */
package attachment.handler;

import android.content.DialogInterface;

import com.elnoren.mobile.attachment.Attachment;

import base.text.StringUtils2;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final AttachmentFragment fragment;
    public final String text;
    public final Attachment attachment;

    public ConfirmClickListener(AttachmentFragment fragment, String text, Attachment attachment) {
        this.fragment = fragment;
        this.text = text;
        this.attachment = attachment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String input = AttachmentFragment.getInputDialog(fragment).getInputText();
        // Only upload when the entered text differs from the original
        if (StringUtils2.isEqual(input, text)) {
            fragment.reloadAttachments();
        } else {
            // The upload is posted to the main handler, so dismiss below is called before the
            // upload runs.
            fragment.mainHandler.post(new ConfirmRunnable(this, input));
        }
        AttachmentFragment.getInputDialog(fragment).dismiss();
    }

}
