package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.reflect.TypeToken;
import com.fanzhou.to.TData;

import java.lang.reflect.Type;

import app.util.json.GsonHolder;
import common.network.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches its "url" argument through the app's HTTP client and reads the reply as a TData of the
 * given class. A failed request gives a TData with result 0.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {

    private final String url;
    private final Class<T> dataClass;
    private TData<T> data;

    public DepDataLoader(Context context, Bundle args, Class<T> dataClass) {
        super(context);
        this.url = args.getString("url");
        this.dataClass = dataClass;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    public TData<T> loadInBackground() {
        TData<T> result = fetch(url, TypeToken.getParameterized(TData.class, dataClass).getType());
        return result == null ? new TData<>() : result;
    }

    /**
     * GETs the URL through the app's HTTP client and reads the reply as the given TData type; null
     * when the request fails.
     */
    public static <R> R fetch(String url, Type type) {
        try (Response response = ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? GsonHolder.<R>fromJson(response.body().string(), type) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void deliverResult(TData<T> data) {
        this.data = data;
        super.deliverResult(data);
    }
}
