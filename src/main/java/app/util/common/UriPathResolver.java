package app.util.common;

import java.io.IOException;

import common.network.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fires a GET whose reply nobody waits for, such as a read statistic.
 */
public class UriPathResolver {

    public static void request(String url) {
        ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
