/*
 * Stores the eye-protection on/off flag in a private SharedPreferences file. The lazily built
 * singleton holds no state of its own, so every read and write goes to the preferences and needs a
 * Context.
 */
package core.app.mobile.settings.eyes;

import android.content.Context;

/**
 * Keeps the eye-protection setting.
 */
public class EyesProtectManager {

    private static final String PREFS = "eyes_protect";
    private static final String KEY_ENABLED = "enabled";
    private static EyesProtectManager instance;

    public static synchronized EyesProtectManager getInstance() {
        if (instance == null) {
            instance = new EyesProtectManager();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        // Gives false when the flag has never been written.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(Context context, boolean enabled) {
        // apply writes to disk asynchronously, but a following isEnabled on the same preferences
        // already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
