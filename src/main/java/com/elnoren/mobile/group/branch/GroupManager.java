/*
 * Keeps one process-wide cache of the user's groups. loadGroups fetches the groups on a background
 * thread, replaces the cache under the manager's lock, and then posts the outcome to the main
 * thread. There each registered listener gets either onLoadFinished or onLoadError. getGroups
 * hands out copies, and onGroupOpened reorders the cache so that the last opened group comes
 * first.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.misavio.GroupUrls;
import app.util.json.GsonHolder;
import common.network.ApiClient;
import group.launcher.GroupLoadListener;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The user's groups, cached in memory, most recently opened first; loaded from the group server.
 */
public class GroupManager {

    public enum LoadMode {
        LOAD
    }

    private static GroupManager instance;
    private final List<Group> groups = new ArrayList<>();
    private final List<GroupLoadListener> loadListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so two first calls cannot create two managers.
     */
    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    /**
     * Returns a copy, so callers can iterate it while a load refills the cache.
     */
    public synchronized List<Group> getGroups() {
        return new ArrayList<>(groups);
    }

    /**
     * Moves the opened group to the front of the list.
     */
    public synchronized void onGroupOpened(String id) {
        // id must not be null, since id.equals is called on it. Example: with [A,B,C] and C's id,
        // C is removed at index 2 and inserted at 0, giving [C,A,B]. An id that matches no group
        // leaves the order unchanged.
        for (int i = 0; i < groups.size(); i++) {
            if (id.equals(groups.get(i).getId())) {
                groups.add(0, groups.remove(i));
                return;
            }
        }
    }

    public void addLoadListener(GroupLoadListener listener) {
        loadListeners.add(listener);
    }

    public void removeLoadListener(GroupLoadListener listener) {
        loadListeners.remove(listener);
    }

    public void loadGroups(Context context, final LoadMode loadMode) {
        // Iterates a copy, so a listener may remove itself while it is being notified.
        for (GroupLoadListener listener : new ArrayList<>(loadListeners)) {
            listener.onLoadStarted(loadMode);
        }
        final String url = GroupUrls.getGroupYdUrl() + "apis/circle/getMyCircles?puid="
                + AccountManager.getInstance().getAccount().getPuid();
        new Thread(() -> {
            String error = null;
            try (Response response = ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                List<Group> loaded = GsonHolder.get().fromJson(response.body().string(), new TypeToken<List<Group>>() {
                }.getType());
                // Clearing and refilling happen under the same lock that getGroups and
                // onGroupOpened use, so those methods never see a half-filled list.
                synchronized (GroupManager.this) {
                    groups.clear();
                    groups.addAll(loaded);
                }
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null", so message stays
                // non-null and the error branch is still taken.
                error = String.valueOf(e.getMessage());
            }
            final String message = error;
            // Listeners are always notified on the main thread, whichever thread called
            // loadGroups.
            mainHandler.post(() -> {
                for (GroupLoadListener listener : new ArrayList<>(loadListeners)) {
                    if (message == null) {
                        listener.onLoadFinished(loadMode, null);
                    } else {
                        listener.onLoadError(loadMode, message);
                    }
                }
            });
        }).start();
    }
}
