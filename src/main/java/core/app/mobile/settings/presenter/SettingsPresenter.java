/*
 * Reads the installed version name and asks the server over OkHttp for the newest one.
 * checkVersion enqueues the request, and both the failure and the reply are posted through
 * mainHandler to the main thread. There the callback from setVersionCallback hears either onError
 * or onVersionChecked. The callback is read only when the posted work runs, so release, which
 * clears it and can also cancel the pending call, silences any reply still on its way.
 */
package core.app.mobile.settings.presenter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import app.url.ApiUrls;
import common.network.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The settings screen's version logic: the installed version and the check for a newer one.
 */
public class SettingsPresenter {

    public interface VersionCallback {
        void onError();

        void onVersionChecked(boolean hasNewVersion, String desVersion);
    }

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VersionCallback versionCallback;
    private Call versionCall;

    public SettingsPresenter(Activity activity) {
        this.activity = activity;
    }

    public String getCurrentVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty version name instead of an exception.
            return "";
        }
    }

    public void setVersionCallback(VersionCallback versionCallback) {
        this.versionCallback = versionCallback;
    }

    /**
     * Asks the server for the newest version; a version above the installed one is new.
     */
    public void checkVersion(String puid) {
        final String current = getCurrentVersion();
        Request request = new Request.Builder().url(ApiUrls.checkVersionUrl(puid, current)).build();
        // The call is kept so release can cancel it. A second checkVersion replaces it, so only
        // the latest call can be cancelled.
        versionCall = ApiClient.getHttpClient().newCall(request);
        versionCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a background thread, so the callback is only touched on the
                // main thread, after the post.
                mainHandler.post(() -> {
                    if (versionCallback != null) {
                        versionCallback.onError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String latest = null;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // Only a body whose result is 1 and that carries data.version counts. Any
                    // other result, a missing field or unparsable JSON leaves latest null, which
                    // is reported as onError.
                    if (json.optInt("result") == 1) {
                        latest = json.getJSONObject("data").getString("version");
                    }
                } catch (Exception e) {
                    latest = null;
                }
                final String desVersion = latest;
                mainHandler.post(() -> {
                    if (versionCallback == null) {
                        return;
                    }
                    if (desVersion == null) {
                        versionCallback.onError();
                    } else {
                        // hasNewVersion is true only when the server version is strictly greater:
                        // "2.10" against "2.9" compares 10 with 9 in the second part and gives
                        // true.
                        versionCallback.onVersionChecked(compareVersion(desVersion, current) > 0, desVersion);
                    }
                });
            }
        });
    }

    /**
     * Compares dotted versions part by part as numbers.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0" and "1.2.1" beats "1.2". A null b is
        // treated as all zeros, and a non-numeric part makes Integer.parseInt throw
        // NumberFormatException.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public void release(boolean cancel) {
        // With the callback cleared first, a reply already posted to the main thread finds it null
        // and returns. cancel also stops the network call itself.
        versionCallback = null;
        if (cancel && versionCall != null) {
            versionCall.cancel();
        }
    }
}
