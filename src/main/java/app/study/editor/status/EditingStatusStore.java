/*
 * Holds one process-wide instance, created lazily under the class lock. Its status is whatever
 * update last stored, and it stays null until the first update.
 */
package app.study.editor.status;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

/**
 * The editing toolbar's latest state, shared by the screens of the app.
 */
public class EditingStatusStore {
    private static EditingStatusStore instance;
    private EditingItemStatus status;

    public static synchronized EditingStatusStore get(Context context) {
        if (instance == null) {
            instance = new EditingStatusStore();
        }
        return instance;
    }

    /**
     * Replaces the previous status whole; nothing is merged.
     */
    public void update(EditingItemStatus status) {
        this.status = status;
    }

    public EditingItemStatus getStatus() {
        return status;
    }
}
