/*
 * Loads the group list once and reports it to a `DataLoadCallback`. It reads the groups cached in
 * the `GroupManager` singleton and asks the server for them only if none are cached and no load
 * event has been seen yet. The inner listener, registered in the constructor, sets `loaded` on
 * load events and re-delivers the list when a load finishes or fails. `start()` begins the flow,
 * and `removeListener()` must be called to unregister from the shared manager.
 */
package group.launcher;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import app.url.callback.DataLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class GroupListLoader {

    public List<Group> groups = new ArrayList<>();
    public boolean loaded = false;
    public boolean started = false;
    public DataLoadCallback<Group> callback;
    public Context context;
    public GroupLoadListener loadListener;

    public GroupListLoader(DataLoadCallback<Group> callback , Context context) {
        this.callback = callback;
        this.context = context;
        // Registering here means load events can set `loaded` before `start()` is ever called.
        this.loadListener = new GroupListLoadListener(context);
        GroupManager.getInstance(context).addLoadListener(loadListener);
    }

    private void updateGroups() {
        groups = GroupManager.getInstance(context).getGroups();
        // The `!loaded` check stops a second server request when the callback below re-enters here
        // after a load that returned no groups.
        if (groups.isEmpty() && !loaded) {
            loadGroupsFromServer();
        }
        // The current list is delivered even when it is empty, so the caller may first get an
        // empty list and then the full one after `onLoadFinished`.
        callback.onDataLoaded(groups);
    }

    private void loadGroupsFromServer() {
        GroupManager.getInstance(context).loadGroups(context, GroupManager.LoadMode.LOAD);
    }


    public void removeListener() {
        GroupManager.getInstance(context).removeLoadListener(loadListener);
    }

    /**
     * Guarded by `started`, so repeated calls deliver the initial list only once; later updates
     * come only from the listener.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        updateGroups();
    }

    public class GroupListLoadListener extends GroupLoadListener {

        public GroupListLoadListener(Context context) {
            super(context);
        }

        @Override
        public void onLoadStarted(GroupManager.LoadMode loadMode) {
            loaded = true;
        }

        @Override
        public void onLoadError(GroupManager.LoadMode loadMode, String message) {
            // A failed load still counts as loaded, so `updateGroups` delivers the cached list
            // without asking the server again.
            loaded = true;
            updateGroups();
        }

        @Override
        public void onLoadFinished(GroupManager.LoadMode loadMode, String message) {
            loaded = true;
            updateGroups();
        }

        @Override
        public void onLoadStopped(GroupManager.LoadMode loadMode) {

        }
    }

}
