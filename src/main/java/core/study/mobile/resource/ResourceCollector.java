/*
 * Posts a resource, serialized to JSON, together with the current puid to the note host's collect
 * endpoint on AsyncTask's thread pool. The callback hears onStart on the main thread before the
 * request. Then onComplete gets a Result filled by DataParser from the raw reply, or one with
 * status 0 and the exception message when the request or parsing fails. The callback is used
 * without a null check, so one must be given.
 */
package core.study.mobile.resource;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.resource.Resource;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import app.misavio.GroupUrls;
import app.url.note.request.NoteCalls;
import app.util.json.GsonHolder;
import common.network.ApiClient;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Collects a resource (such as a note) into the signed-in user's favourites.
 */
public class ResourceCollector {

    public interface Callback {
        void onStart();

        void onComplete(Result result);
    }

    public static void collect(final Context context, final Resource resource, final Callback callback) {
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected Result doInBackground(Void... params) {
                Result result = new Result();
                Request request = new Request.Builder().url(GroupUrls.getNoteUrl() + "apis/resource/collect")
                        .post(new FormBody.Builder().add("puid", NoteCalls.puid())
                                .add("resource", GsonHolder.toJson(resource)).build()).build();
                // try-with-resources closes the response, so the body is read only inside this
                // block. A missing body throws NullPointerException, which the catch also turns
                // into status 0.
                try (Response response = ApiClient.getHttpClient().newCall(request).execute()) {
                    result.setRawData(response.body().string());
                    // The raw reply is stored before parsing, so it stays on the result even if
                    // parsing throws.
                    DataParser.parseObject(context, result, Object.class);
                } catch (Exception e) {
                    result.setStatus(0);
                    result.setMessage(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                callback.onComplete(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
