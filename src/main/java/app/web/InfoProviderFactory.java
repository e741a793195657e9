/*
 * Builds InfoProvider objects that each return one string from the DeviceInfo singleton: the user
 * agent, the device id or the channel name. Each provider keeps only the application context of
 * the Context it is given. It looks up DeviceInfo again on every get call, so the value is read
 * when asked for, not when the provider is built.
 */
package app.web;

import android.content.Context;

import app.common.device.DeviceInfo;

public class InfoProviderFactory {

    /**
     * WebViewPreloader.preloadIfIdle uses this provider as the URL source for its preloaded view.
     */
    public static InfoProvider channelNameProvider(Context context) {
        return new ChannelNameProvider(context);
    }

    public static InfoProvider userAgentProvider(Context context) {
        return new UserAgentProvider(context);
    }

    public static InfoProvider deviceIdProvider(Context context) {
        return new DeviceIdProvider(context);
    }

    public static class UserAgentProvider implements InfoProvider {

        public Context context;

        public UserAgentProvider(Context context) {
            // Storing the application context means a provider created from an Activity keeps no
            // reference to that Activity; the other two providers do the same.
            this.context = context.getApplicationContext();
        }

        @Override
        public String get() {
            // The value is fetched on each call rather than cached, so a change in DeviceInfo
            // shows up in the next call.
            return DeviceInfo.getInstance(context).userAgent();
        }
    }

    public static class DeviceIdProvider implements InfoProvider {

        public Context context;

        public DeviceIdProvider(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public String get() {
            return DeviceInfo.getInstance(context).deviceId();
        }
    }

    public static class ChannelNameProvider implements InfoProvider {

        public Context context;

        public ChannelNameProvider(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public String get() {
            return DeviceInfo.getInstance(context).channelName();
        }
    }
}
