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
        ConfirmClickListener listener = handler;
        // Uploads the changed text against the attachment's cid, then reloads the list.
        listener.fragment.uploader.uploadAnnex(text, listener.attachment.getCid());
        handler.fragment.reloadAttachments();
    }

}
