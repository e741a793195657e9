/*
 * Maintains a static pool of prebuilt WebViews so that a screen can take one that has already
 * loaded its page. preloadInto builds a WebView by reflection around a MutableContextWrapper, adds
 * it beneath the current Activity's decor view, marks it idle by clearing its activity, and starts
 * loading the URL from its InfoProvider; the attached client sets the loaded flag when the page
 * finishes. obtain hands out an idle entry after pointing its context at the caller, or builds a
 * new one, and then preloads a spare when none is left idle. release destroys the WebView, removes
 * the entry and, for pooled entries, preloads a replacement; a DeviceInfo change releases every
 * unowned entry.
 */
package app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.support.annotation.MainThread;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.study.base.log.LogUtil;
import app.base.runtime.AppRuntime;
import app.common.bridge.JsBridge;
import app.common.device.DeviceInfo;
import app.common.device.DeviceInfoListener;
import webview.client.BaseWebViewClient;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;

/**
 * Keeps a pool of preloaded {@link WebView}s.
 * <p>
 * Preloaded object could be obtained by {@link WebViewPreloader#obtain(Activity, Class, JsBridgeProvider, InfoProvider, boolean)};
 * To load url of the preloaded webView, use {@link #loadIfNeeded()};
 * To give a preloaded webView back, call {@link #release(Activity)};
 */
@NBSInstrumented
public class WebViewPreloader {

    public static final String TAG = "PreloadWebView";
    /**
     * Holds every pooled entry, idle or in use; as a copy-on-write set, loops such as findIdle
     * iterate a snapshot while entries are added or removed.
     */
    public static final CopyOnWriteArraySet<WebViewPreloader> preloaded = new CopyOnWriteArraySet<>();
    /**
     * One permit, acquired only in preloadIfIdle, so overlapping calls to that method do not
     * preload twice.
     */
    public static Semaphore permit = new Semaphore(1);

    /**
     * Each constructor call registers this shared listener with DeviceInfo; a device info change
     * releases the entries that have no activity.
     */
    public static DeviceInfoListener deviceInfoListener = new DeviceInfoListener() {
        @Override
        public void onChanged() {
            WebViewPreloader.releaseIdle();
        }
    };
    /**
     * Owner of the WebView; null marks the entry as idle, and findIdle also treats an owner that
     * is finishing as idle.
     */
    public Activity activity;
    /**
     * Set to null by destroyWebView; release, loadIfNeeded and reload check for that.
     */
    public WebView webView;
    /**
     * Set true by onPageFinished of the client from attachPageListener, and cleared by reload and
     * release.
     */
    public boolean loaded;
    /**
     * True for entries placed in the pool; only these are replaced by a new preload when released.
     */
    public boolean fromCache;
    /**
     * Read again on every load, so each load uses the provider's current value.
     */
    public InfoProvider urlSource;
    public JsBridgeProvider bridgeProvider;
    public JsBridge jsBridge;
    public ViewGroup container;

    @SuppressLint("JavascriptInterface")
    public WebViewPreloader(
            Activity activity,
            WebView webView,
            JsBridgeProvider bridgeProvider,
            InfoProvider urlSource
    ) {
        this.activity = activity;
        this.webView = webView;
        this.urlSource = urlSource;
        this.bridgeProvider = bridgeProvider;
        this.jsBridge = bridgeProvider.createBridge();
        // The bridge is exposed to page scripts under its own name, which is the name given to
        // JsBridgeFactory.create.
        this.webView.addJavascriptInterface(jsBridge, jsBridge.getName());
        DeviceInfo.getInstance(activity).addListener(deviceInfoListener);
    }

    /**
     * Raw-typed view of the pool; the render-gone handler removes entries through it.
     */
    public static CopyOnWriteArraySet preloadedSet() {
        return preloaded;
    }

    public static void releaseIdle() {
        // Unlike findIdle, this covers only entries with no activity; entries still held by a
        // finishing Activity are kept.
        releaseAll();
    }

    public static void preloadIfIdle() {
        // A call made while another holds the single permit returns without preloading.
        if (!permit.tryAcquire()) {
            return;
        }
        // Returns without preloading when there is no current Activity or it is finishing,
        // releasing the permit first so later calls can run.
        Activity current = AppRuntime.get().getCurrentActivity();
        if (current == null || current.isFinishing()) {
            permit.release();
            return;
        }
        Window window = current.getWindow();
        ViewGroup topView = (ViewGroup) window.getDecorView();
        // preloadInto itself returns early when an idle entry already exists, so this adds at most
        // one.
        preloadInto(
                current,
                topView,
                NoteDetailWebView.class,
                JsBridgeFactory.create("javaJs"),
                InfoProviderFactory.channelNameProvider(current)
        );
        permit.release();
    }

    /**
     * Tears the WebView down and drops the entry from the pool. Afterwards webView is null, so
     * release, loadIfNeeded and reload do nothing for this entry.
     */
    private void destroyWebView() {
        activity = null;
        if (webView != null) {
            webView.removeAllViews();
            if (!(webView instanceof WebView)) {
                webView.setWebViewClient(null);
            } else {
                NBSWebLoadInstrument.setWebViewClient(webView, null);
            }
            webView.setWebChromeClient(null);
            // The view is taken out of its parent before destroy is called.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        this.loaded = false;
        // The pool removal is outside the null check, so the entry leaves the pool even if its
        // WebView was already gone.
        preloaded.remove(this);
    }

    public static WebViewPreloader findIdle() {
        for (WebViewPreloader item : preloaded) {
            // A WebView still held by a closing screen may be handed to the next one; the first
            // match in set order is returned, or null when none qualifies.
            if (item.getActivity() == null || item.getActivity().isFinishing()) {
                return item;
            }
        }
        return null;
    }

    public static int preloadCount() {
        return preloaded.size();
    }

    public static void logPreloadCount() {
        LogUtil.log(TAG, " preload WebView Count: " + preloadCount());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public JsBridgeProvider getBridgeProvider() {
        return bridgeProvider;
    }

    public InfoProvider getUrlSource() {
        return urlSource;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadIfNeeded() {
        // Skips loading once a page has finished; loaded turns true only in onPageFinished, so a
        // call made while a load is running starts another.
        if (loaded) {
            return;
        }
        if (webView != null) {
            webView.loadUrl(urlSource.get());
        }
    }

    public void reload() {
        // Clearing the flag first lets onPageFinished of the new load set it again, so loaded
        // reflects this load.
        loaded = false;
        if (webView != null) {
            webView.loadUrl(urlSource.get());
        }
    }

    /**
     * Make certain that the preloaded webView has loaded its url before setting this
     */
    public void setLoadedFlag(boolean loaded) {
        this.loaded = loaded;
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * The view that holds the WebView on its screen.
     */
    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public static WebViewPreloader createInstance(
            Activity activity,
            Class<? extends WebView> webViewClass,
            JsBridgeProvider bridgeProvider,
            InfoProvider urlSource
    ) {
        WebView webView;
        try {
            // Needs a public constructor taking one Context. Wrapping the activity in a
            // MutableContextWrapper lets later code cast getContext() to that type and swap its
            // base between the Activity and the application context.
            webView = webViewClass
                    .getConstructor(Context.class)
                    .newInstance(new MutableContextWrapper(activity));
            return new WebViewPreloader(activity, webView, bridgeProvider, urlSource);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached when the class has no such constructor or construction fails; each such failure
        // is printed first.
        return null;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * Obtain a preloaded WebView, create one and return if there is no available one
     */
    public static WebViewPreloader obtain(
            Activity activity,
            Class<? extends WebView> webViewClass,
            JsBridgeProvider bridgeProvider,
            InfoProvider urlSource
    ) {
        return obtain(activity, webViewClass, bridgeProvider, urlSource, true);
    }

    /**
     * Obtain a preloaded WebView, create one and return if there is no available one
     */
    public static WebViewPreloader obtain(
            Activity activity,
            Class<? extends WebView> webViewClass,
            JsBridgeProvider bridgeProvider,
            InfoProvider urlSource,
            boolean cacheable
    ) {
        WebViewPreloader result;
        if (cacheable) {
            // With caching on, an idle pooled entry is reused: it is rebound to the caller, and
            // its context wrapper now wraps the caller's Activity instead of the one it was built
            // with.
            result = findIdle();
            if (result != null) {
                result.setActivity(activity);
                ((MutableContextWrapper) result.getWebView().getContext()).setBaseContext(activity);
            } else {
                // With no idle entry, a new one is built for this activity and added to the pool
                // already in use; it gets no page listener here, so it loads only when the caller
                // asks.
                result = createInstance(
                        activity,
                        webViewClass,
                        bridgeProvider,
                        urlSource
                );
                result.setFromCache(true);
                preloaded.add(result);
            }
            logPreloadCount();
        } else {
            // Entries built with caching off stay outside the pool and keep fromCache false, so
            // release destroys them without preloading a replacement.
            result = createInstance(
                    activity,
                    webViewClass,
                    bridgeProvider,
                    urlSource
            );
        }

        // Keeps one idle spare after handing one out. Example: with a pool holding only idle A,
        // obtain returns A, findIdle then finds nothing, and B is preloaded into the current
        // Activity.
        if (cacheable && findIdle() == null) {
            preloadWithCurrent(webViewClass, bridgeProvider, urlSource);
        }

        return result;
    }

    public static void preloadWithCurrent(
            Class<? extends WebView> webViewClass,
            JsBridgeProvider bridgeProvider,
            InfoProvider urlSource
    ) {
        // Does nothing with no current Activity or a finishing one; no permit is taken here,
        // unlike preloadIfIdle.
        Activity current = AppRuntime.get().getCurrentActivity();
        if (current == null || current.isFinishing()) {
            return;
        }
        Window window = current.getWindow();
        ViewGroup topView = (ViewGroup) window.getDecorView();
        preloadInto(
                current,
                topView,
                webViewClass,
                bridgeProvider,
                urlSource
        );
    }

    /**
     * Releases every preloaded WebView that is not attached to an Activity
     */
    @MainThread
    public static void releaseAll() {
        // Iterates a copy because release removes entries from the pool and may add a replacement
        // through preloadWithCurrent.
        Set<WebViewPreloader> toReleaseSet = new HashSet<>();
        toReleaseSet.addAll(preloaded);
        for (WebViewPreloader preloader : toReleaseSet) {
            if (preloader.getActivity() == null) {
                preloader.release(null);
            }
        }
    }

    public void release(Activity owner) {
        // Only the owning Activity or a null owner may release an owned entry; a call from another
        // Activity is ignored. An entry with no activity accepts any owner.
        if (activity != null && owner != null && activity != owner) {
            return;
        }
        // An entry already destroyed has nothing left to release.
        if (webView == null) {
            return;
        }
        /*Remove from current view*/
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        MutableContextWrapper contextWrapper = (MutableContextWrapper) webView.getContext();
        // Points the wrapper back at the application context so the WebView no longer wraps the
        // Activity before teardown.
        contextWrapper.setBaseContext(contextWrapper.getApplicationContext());
        /*Reset*/
        jsBridge.reset();
        this.loaded = false;

        // The class and bridge provider are captured here because destroyWebView sets webView to
        // null.
        Class<? extends WebView> currentWebViewClass = webView.getClass();
        JsBridgeProvider currentBridgeProvider = getBridgeProvider();

        destroyWebView();

        // Pooled entries are replaced by a new preload in the current Activity, which preloadInto
        // skips if an idle entry already exists.
        if (isFromCache()) {
            preloadWithCurrent(
                    currentWebViewClass,
                    currentBridgeProvider,
                    getUrlSource()
            );
        }
    }

    /**
     * Preload a WebView into the given container, unless an idle one already exists
     */
    public static void preloadInto(
            Activity initialActivity,
            ViewGroup topView,
            Class<? extends WebView> webViewClass,
            JsBridgeProvider bridgeProvider,
            InfoProvider urlSource
    ) {
        // Builds at most one entry per call, and none while any idle entry exists.
        if (findIdle() != null) {
            return;
        }
        WebViewPreloader preLoading = createInstance(
                initialActivity,
                webViewClass,
                bridgeProvider,
                urlSource
        );
        preLoading.setFromCache(true);
        // It joins the pool before setActivity(null) marks it idle for findIdle; its context
        // wrapper still wraps initialActivity until onPageFinished swaps in the application
        // context.
        preloaded.add(preLoading);
        WebSettings settings = preLoading.getWebView().getSettings();
        preLoading.setActivity(null);
        logPreloadCount();

        // JavaScript is needed for the bridge. File access is on but cross-access from file URLs
        // is off. DOM storage and the app cache are on, and images are not blocked. Mixed content
        // is refused on API 21 and above, where that setting exists.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Index 0 draws the WebView under the decor view's existing children, full width and as
        // tall as its content, so it can render while the screen content stays on top.
        topView.addView(preLoading.getWebView(), 0, layoutParams);

        // This also starts the first load, through reload.
        preLoading.attachPageListener();
    }

    /**
     * Add listener to the preloaded WebView to respond to page events
     */
    private void attachPageListener() {
        if (webView != null) {
            // The client is set before the first load begins, so onPageFinished is received for
            // that load.
            BaseWebViewClient baseWebViewClient = new BaseWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Every finished page sets the loaded flag. An Activity holding this WebView
                    // keeps it, and stays its context.
                    setLoadedFlag(true);

                    // The cast relies on the MutableContextWrapper that createInstance passes to
                    // the WebView constructor.
                    MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
                    // Swaps an Activity base for the application context while no Activity holds it.
                    if (getActivity() == null && wrapper.getBaseContext() instanceof Activity) {
                        // Swapping to the application context here keeps an idle preloaded WebView
                        // from referring to the Activity it was built in.
                        wrapper.setBaseContext(wrapper.getApplicationContext());
                    }
                    LogUtil.log(TAG, " preload: true");
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // The entry leaves the pool once its renderer is gone, so findIdle can no
                    // longer hand it out.
                    WebViewPreloader.preloadedSet().remove(WebViewPreloader.this);
                    return super.onRenderProcessGone(view, detail);
                }
            };
            if (!(webView instanceof WebView)) {
                webView.setWebViewClient(baseWebViewClient);
            } else {
                NBSWebLoadInstrument.setWebViewClient(webView, baseWebViewClient);
            }
            reload();
        }
    }
}
