package note.detail;

import com.elnoren.mobile.group.TopicReply;

/**
 * Holder of the note menu's click listener type.
 */
public class NoteMenuPopup {

    public interface OnMenuClickListener {
        void onReplyClick(TopicReply reply);
    }
}
