/*
 * Watches a WebView's layout passes and tells a listener when the page's content height changes,
 * merging a burst of changes into one call. Construction only ties cleanup to the owner's
 * lifecycle, so attach must be called to start listening. On ON_DESTROY the observer cancels any
 * pending callback, removes itself from the view and the lifecycle, and drops its references.
 */
package com.elnoren.webkit.layer;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

public class WebContentObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public boolean attached;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0, so the first layout that reports a non-zero height counts as a change.
     */
    public int lastContentHeight;
    public ContentChangeListener listener;
    public WebView webView;

    public Runnable refreshTask = () -> notifyListener();

    public WebContentObserver(LifecycleOwner owner, WebView webView) {
        super();
        this.webView = webView;

        observeLifecycle(owner);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    @Override
    public void onGlobalLayout() {
        if (this.webView == null) return;

        int currentHeight = webView.getContentHeight();

        // Each change cancels the pending callback and reschedules it 50 ms later. Heights of 100,
        // 300 and 800 reported in quick succession therefore give one onContentChanged, 50 ms
        // after the last of them.
        if (lastContentHeight != currentHeight) {
            lastContentHeight = currentHeight;

            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 50);
        }
    }

    public void detach() {
        if (this.webView != null) {
            this.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            attached = false;
        }
    }

    public void setListener(ContentChangeListener listener) {
        this.listener = listener;
    }

    private void observeLifecycle(LifecycleOwner owner) {
        // Nothing is registered when the WebView or owner is missing or the owner is already
        // destroyed, so no cleanup runs in those cases.
        if (this.webView == null || owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;

        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    handler.removeCallbacks(refreshTask);
                    detach();
                    refreshTask = null;
                    listener = null;
                    webView = null;
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    public void attach() {
        // The attached flag keeps the listener from being added to the view tree twice.
        if (this.webView != null && !attached) {
            this.webView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            attached = true;
        }
    }

    public interface ContentChangeListener {
        void onContentChanged();
    }
}
