/*
 * Batches flower lookups: getUserFlower queues each new uid and posts loadPending to the main
 * thread, so uids asked in the same pass go out together. One request runs at a time, and its map
 * is merged into the cache. Each finished load posts loadPending again for the uids queued
 * meanwhile.
 */
package app.url.flower.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.util.json.GsonHolder;

/**
 * The flowers of the users a page shows. A user asked for the first time is fetched (with the
 * others asked meanwhile, one request at a time); the callback hears when fetched flowers arrive,
 * and the page then asks again.
 */
public class FlowerManager {
    public static final int LOADER_ID = 26;
    public static final String FLOWERS_URL = "https://flower.example/apis/flower/getUserFlowers?uids=";

    public interface Callback {
        void onFlowersLoaded();
    }

    private final Activity activity;
    private final LoaderManager loaderManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, UserFlower> flowers = new HashMap<>();
    /**
     * A uid stays here once queued, so each is requested at most once, even when its fetch fails.
     */
    private final Set<String> asked = new HashSet<>();
    /**
     * Insertion-ordered, so uids enter the URL in the order they were asked.
     */
    private final Set<String> pending = new LinkedHashSet<>();
    private boolean loading;
    private Callback callback;

    public FlowerManager(Activity activity, LoaderManager loaderManager) {
        this.activity = activity;
        this.loaderManager = loaderManager;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Null until the user's flowers have arrived (and for a user without flowers).
     */
    public UserFlower getUserFlower(String uid) {
        if (!TextUtils.isEmpty(uid) && asked.add(uid)) {
            pending.add(uid);
            // Posting instead of loading now lets later calls in the same main-thread pass join
            // this batch; extra posted runs find pending empty and return.
            handler.post(this::loadPending);
        }
        return flowers.get(uid);
    }

    private void loadPending() {
        // While a load is in flight the batch waits; that load's completion posts loadPending
        // again.
        if (loading || pending.isEmpty()) {
            return;
        }
        loading = true;
        Bundle args = new Bundle();
        // Example: pending {7, 9} gives FLOWERS_URL + "7,9".
        args.putString("apiUrl", FLOWERS_URL + TextUtils.join(",", pending));
        // Cleared after the URL is built, so uids asked during this load form the next batch.
        pending.clear();
        loaderManager.restartLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle bundle) {
                return new DataLoader(activity, bundle);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // The loader is destroyed once its result arrives; the next batch restarts it with
                // new args.
                loaderManager.destroyLoader(LOADER_ID);
                loading = false;
                TData<Map<String, UserFlower>> data = null;
                try {
                    data = GsonHolder.get().fromJson(result.getRawData(),
                            new TypeToken<TData<Map<String, UserFlower>>>() {}.getType());
                } catch (RuntimeException e) {
                    // not a flower list: nothing arrives
                }
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    // New data overwrites cached entries for the same uid; a failed or unparsable
                    // response adds nothing and fires no callback.
                    flowers.putAll(data.getData());
                    if (callback != null) {
                        callback.onFlowersLoaded();
                    }
                }
                handler.post(FlowerManager.this::loadPending);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }
}
