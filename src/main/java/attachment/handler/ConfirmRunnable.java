/*
 * Uploads the edited text for the listener's attachment, keyed by its cid, then reloads the
 * fragment's attachments, so both confirm paths end with a reload.
 */
package attachment.handler;

public class ConfirmRunnable implements Runnable {

    public final ConfirmClickListener handler;
    public final String text;

    public ConfirmRunnable(ConfirmClickListener handler, String text) {
        this.handler = handler;
        this.text = text;
    }

    @Override
    public void run() {
        handler.fragment.uploader.uploadAnnex(text, handler.attachment.getCid());
        handler.fragment.reloadAttachments();
    }

}
