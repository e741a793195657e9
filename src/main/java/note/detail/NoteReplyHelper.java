package note.detail;

import android.view.View;

import app.url.reply.helper.ReplyHelper;

/**
 * The note page's reply helper: the reply input panel is the page's reply container.
 */
public class NoteReplyHelper extends ReplyHelper {

    public NoteReplyHelper(View replyContainer) {
        super(replyContainer);
    }
}
