package app.core.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered screens (the note page, the topic list) of a changed note and of the
 * loading state of a note task, with the screen it came from.
 */
public class TopicStatusManager {
    private static final TopicStatusManager INSTANCE = new TopicStatusManager();

    private final List<TopicEventListener> observers = new CopyOnWriteArrayList<>();

    public static TopicStatusManager getInstance() {
        return INSTANCE;
    }

    public void registerObserver(TopicEventListener observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(TopicEventListener observer) {
        observers.remove(observer);
    }

    public void notifyChanged(NoteInfo info, NotifyFrom from) {
        for (TopicEventListener observer : observers) {
            observer.onNoteStatus(info, from);
        }
    }

    public void notifyLoading(boolean loading, NotifyFrom from, NoteInfo info) {
        for (TopicEventListener observer : observers) {
            observer.onFlagChanged(loading, from);
        }
    }
}
