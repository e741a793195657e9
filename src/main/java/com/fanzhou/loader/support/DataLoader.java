/*
 * An AsyncTaskLoader that GETs its "apiUrl" argument. It stores the raw body and an HTTP-based
 * status in a Result and lets an optional listener process that Result on the background thread.
 * It caches the delivered Result so that a restarted loader re-delivers it without a new request.
 */
package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;

import common.network.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches its "apiUrl" through the app's HTTP client and hands the reply to its listener in the
 * background before delivering it.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }

    private final String apiUrl;
    private OnCompleteListener onCompleteListener;
    /**
     * This is the last delivered result. It is kept so onStartLoading can hand it back.
     */
    private Result result;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.apiUrl = args.getString("apiUrl");
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is re-delivered instead of fetched again. Only a loader with no result
        // yet calls forceLoad.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        try (Response response = ApiClient.getHttpClient().newCall(new Request.Builder().url(apiUrl).build()).execute()) {
            // The body is stored even for a non-2xx reply. The status reflects the HTTP code, not
            // any "result" field in the JSON.
            result.setRawData(response.body().string());
            result.setStatus(response.isSuccessful() ? 1 : 0);
        } catch (Exception e) {
            // A network failure or a missing body leaves status 0 with the exception's message and
            // no raw data.
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        // The listener runs on the loader's worker thread before delivery, so any changes it makes
        // to the Result, such as parsing it, are in place when deliverResult runs. It must be set
        // before loading starts.
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }

    @Override
    public void deliverResult(Result data) {
        // Caching here covers every delivery, including re-deliveries from onStartLoading.
        result = data;
        super.deliverResult(data);
    }
}
