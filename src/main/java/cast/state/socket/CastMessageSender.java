/*
 * Holds a single instance whose send posts one notice at a time, asynchronously, and ignores the
 * reply.
 */
package cast.state.socket;

import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.websocket.message.NoticeBody;

import java.util.HashMap;
import java.util.Map;

import app.core.screencast.manager.api.ScreenCastApi;
import app.util.json.GsonHolder;
import common.network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a message to the cast screen while a cast runs: the message as JSON in the "data" field,
 * with the cast manager's extra parameters.
 */
public class CastMessageSender {
    private static final CastMessageSender INSTANCE = new CastMessageSender();

    public static CastMessageSender getInstance() {
        return INSTANCE;
    }

    public void send(NoticeBody body) {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // Nothing is sent unless the cast manager reports STATUS_CASTING at call time; a null body
        // is dropped as well.
        if (manager.getStatus() != ClassCastScreenManager.STATUS_CASTING || body == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("data", GsonHolder.toJson(body));
        Map<String, String> extra = manager.getExtraParams();
        if (extra != null) {
            // Extra parameters are added after "data", so an extra key named data would replace
            // the JSON.
            params.putAll(extra);
        }
        // A service for the fixed cast host is built on every send, and the call runs on the HTTP
        // client's own threads.
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .sendData(params)
                .enqueue(new Callback<String>() {
                    // Both outcomes are dropped, so a failed send is neither retried nor reported.
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }
}
