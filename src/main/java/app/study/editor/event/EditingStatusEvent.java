package app.study.editor.event;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

/**
 * Posted on EventBus when the editing toolbar's state changes.
 */
public class EditingStatusEvent {
    public final Context context;
    public final EditingItemStatus status;

    public EditingStatusEvent(Context context, EditingItemStatus status) {
        this.context = context;
        this.status = status;
    }
}
