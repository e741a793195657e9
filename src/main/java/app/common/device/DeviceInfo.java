package app.common.device;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The device values the app sends along: the WebView user agent and the device id; and the
 * address of the note page that the note web views load.
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;
    private final CopyOnWriteArraySet<DeviceInfoListener> listeners = new CopyOnWriteArraySet<>();

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public void addListener(DeviceInfoListener listener) {
        listeners.add(listener);
    }

    /**
     * Tells the listeners that the device values changed.
     */
    public void notifyChanged() {
        for (DeviceInfoListener listener : listeners) {
            listener.onChanged();
        }
    }

    public String userAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }

    public String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The note page's address: the page shipped in the app's assets.
     */
    public String channelName() {
        return "file:///android_asset/note.html";
    }
}
