/*
 * Runs the main looper through AppHost.idleUntil until a LiveData holds what a test waits for,
 * then returns that value.
 */
package testutil;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import app.base.common.net.ApiResource;

/**
 * Waits for what a screen would observe: a request's finished resource, or a view model's next
 * value.
 */
public class LiveResults {

    public static <T> ApiResource<T> finished(LiveData<ApiResource<T>> live) {
        // Keeps the LiveData active; this observer is never removed.
        live.observeForever(resource -> { });
        AppHost.idleUntil(() -> live.getValue() != null && live.getValue().isFinished());
        return live.getValue();
    }

    public static <T> T next(LiveData<T> live, Runnable load) {
        List<T> values = new ArrayList<>();
        Observer<T> observer = values::add;
        live.observeForever(observer);
        // Drops the value that a LiveData already holding one delivers on registering, so the
        // result comes from load.
        values.clear();
        load.run();
        AppHost.idleUntil(() -> !values.isEmpty());
        live.removeObserver(observer);
        return values.get(0);
    }
}
