package app.core.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

/**
 * Hears the note broadcasts of TopicStatusManager: a changed note, and the loading flag, each with
 * the screen it came from.
 */
public interface TopicEventListener {
    void onNoteStatus(NoteInfo info, NotifyFrom from);

    void onFlagChanged(boolean flag, NotifyFrom from);
}
