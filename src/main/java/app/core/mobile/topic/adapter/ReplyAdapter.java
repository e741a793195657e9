package app.core.mobile.topic.adapter;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Reply data for the signed-in user: one instance a user, handed to the screen that shows replies.
 */
public class ReplyAdapter {

    private static ReplyAdapter instance;

    private final String uid;
    private WeakReference<Activity> activity;

    private ReplyAdapter(Activity activity, String uid) {
        this.uid = uid;
        this.activity = new WeakReference<>(activity);
    }

    /**
     * The instance of this user; another user (after a sign-out and sign-in) gets a new one.
     */
    public static synchronized ReplyAdapter getInstance(Activity activity, String uid) {
        if (instance == null || !TextUtils.equals(instance.uid, uid)) {
            instance = new ReplyAdapter(activity, uid);
        } else {
            instance.activity = new WeakReference<>(activity);
        }
        return instance;
    }
}
