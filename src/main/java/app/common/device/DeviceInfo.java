package app.common.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The device values the app sends along: the WebView user agent, the device id and the
 * distribution channel (the manifest's "CHANNEL" meta-data).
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

    public String channelName() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString("CHANNEL") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
