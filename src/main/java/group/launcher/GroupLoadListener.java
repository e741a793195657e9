/*
 * Base class for listeners to group-list loads. Each event carries the GroupManager.LoadMode it
 * belongs to. Subclasses implement all four events and can use the Context given at construction.
 */
package group.launcher;

import android.content.Context;

import com.elnoren.mobile.group.branch.GroupManager;

/**
 * Told how a load of the group list goes.
 */
public abstract class GroupLoadListener {

    /**
     * Public and final, so subclasses and callers read it directly and it cannot be replaced after
     * construction.
     */
    public final Context context;

    public GroupLoadListener(Context context) {
        this.context = context;
    }

    public abstract void onLoadStarted(GroupManager.LoadMode loadMode);

    public abstract void onLoadError(GroupManager.LoadMode loadMode, String message);

    public abstract void onLoadFinished(GroupManager.LoadMode loadMode, String message);

    public abstract void onLoadStopped(GroupManager.LoadMode loadMode);
}
