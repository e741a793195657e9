/*
 * Keeps the Application and a weak reference to the last resumed activity, tracked through the
 * lifecycle callbacks that init registers. Until init runs, getContext returns null and refresh
 * finds no activity. Each resume re-applies the eye-protection tint through refresh, and
 * destroying the tracked activity clears the reference. The status-bar methods read
 * colorPrimaryDark from the application's theme.
 */
package app.base.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;

import java.lang.ref.WeakReference;

import core.app.common.util.PermissionUtils;
import core.app.mobile.settings.eyes.EyesProtectManager;

/**
 * Holds the application and the activity in front. refresh() applies the app-wide display
 * settings (eye protection) to that activity.
 */
public class AppRuntime implements Application.ActivityLifecycleCallbacks {

    /**
     * Used as an ARGB colour for the window foreground, so the high byte 0x33 is the alpha and the
     * tint is mostly see-through.
     */
    public static final int EYES_PROTECT_COLOR = 0x33FF9800;

    private static AppRuntime instance;
    private Application application;
    /**
     * Weak, so tracking an activity does not keep it alive. It starts empty until the first
     * resume.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Created lazily under the class lock, so every caller shares the one instance.
     */
    public static synchronized AppRuntime getInstance() {
        if (instance == null) {
            instance = new AppRuntime();
        }
        return instance;
    }

    public static AppRuntime get() {
        return getInstance();
    }

    public void init(Application application) {
        // Must run once with the real Application before any other method depends on the context
        // or the activity tracking.
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Lays the eye-protection filter over the activity in front while the setting and its
     * permission are on, and takes it away otherwise.
     */
    public void refresh() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Both must hold: the permission check and the user's eye-protection setting.
        boolean on = PermissionUtils.hasPermission(application)
                && EyesProtectManager.getInstance().isEnabled(application);
        // Setting null removes an earlier tint, so calling refresh after the setting is turned off
        // takes the filter away.
        activity.getWindow().getDecorView().setForeground(on ? new ColorDrawable(EYES_PROTECT_COLOR) : null);
    }

    /**
     * Whether the app's theme names a status-bar colour (colorPrimaryDark).
     */
    public boolean hasStatusBarColor() {
        return statusBarColor() != null;
    }

    public int getStatusBarColor() {
        Integer color = statusBarColor();
        // 0 stands for no colour here; use hasStatusBarColor to tell it apart from a real colour
        // whose value is 0.
        return color != null ? color : 0;
    }

    private Integer statusBarColor() {
        TypedValue value = new TypedValue();
        // resolveRefs true follows theme references to the final value. The type range check then
        // rejects anything that is not a colour int, and a null application counts as not found.
        boolean found = application != null
                && application.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        return found ? value.data : null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on every resume, so the reference names the last activity to resume, and the
        // tint is refreshed for it at once.
        currentActivity = new WeakReference<>(activity);
        refresh();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one. An activity dying in the
        // background leaves the front one in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
