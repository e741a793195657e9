/*
 * Exercises the static WebView pool. obtain either builds a fresh preloaded WebView or hands out
 * an idle one that was preloaded against the application context, and when it reuses one it
 * switches the MutableContextWrapper base to the requesting activity. release gives a WebView up,
 * and findIdle shows what is waiting. WebViewPreloader.preloaded is static and shared by every
 * test, so each test relies on tearDown emptying it. The last test checks that the device-id
 * provider reads Settings afresh on each call.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.mobile.note.widget.NoteDetailWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.bridge.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class WebViewPreloaderTest {

    /**
     * The page every preloader here loads; its get() is also passed to onPageFinished to mark a
     * WebView as loaded.
     */
    private static final InfoProvider PAGE = () -> "file:///android_asset/note.html";

    @After
    public void tearDown() {
        // The pool is static, so entries left by one test would otherwise be handed out by obtain
        // or findIdle in the next.
        WebViewPreloader.preloaded.clear();
    }

    /**
     * Pooled WebViews are built on a MutableContextWrapper, which is what lets the pool point a
     * reused WebView at another activity; the cast fails for a WebView built on any other context.
     */
    private static MutableContextWrapper contextOf(WebViewPreloader p) {
        return (MutableContextWrapper) p.getWebView().getContext();
    }

    @Test
    public void poolHandsOutPreloadedWebViewsAndTakesThemBack() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewPreloader made = WebViewPreloader.obtain(first, NoteDetailWebView.class, JsBridgeFactory.create("javaJs"), PAGE);
        JsBridge bridge = (JsBridge) shadowOf(made.getWebView()).getJavascriptInterface("javaJs");
        assertSame(made.getJsBridge(), bridge);
        made.loadIfNeeded();
        assertEquals("file:///android_asset/note.html", shadowOf(made.getWebView()).getLastLoadedUrl());

        // While the first preloader is in use, the pool already has another one waiting. It sits
        // under the first activity's decor view, but its context base stays the application until
        // someone obtains it.
        WebViewPreloader idle = WebViewPreloader.findIdle();
        assertNotSame(made, idle);
        assertSame(first.getWindow().getDecorView(), idle.getWebView().getParent());
        shadowOf(idle.getWebView()).getWebViewClient().onPageFinished(idle.getWebView(), PAGE.get());
        assertTrue(idle.isLoaded());
        assertSame(RuntimeEnvironment.getApplication(), contextOf(idle).getBaseContext());

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // An idle, loaded entry exists, so obtain returns it instead of building a new one and
        // rebases its context onto the second activity.
        WebViewPreloader reused = WebViewPreloader.obtain(second, NoteDetailWebView.class, JsBridgeFactory.create("javaJs"), PAGE);
        assertSame(idle, reused);
        assertSame(second, contextOf(reused).getBaseContext());
        WebView view = reused.getWebView();
        // A release from an activity that no longer holds the WebView is ignored. Only the holding
        // activity's release removes the entry and destroys its WebView, after which a fresh idle
        // entry is ready again.
        reused.release(first);
        assertSame(view, reused.getWebView());
        reused.release(second);
        assertFalse(WebViewPreloader.preloaded.contains(reused));
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertTrue(WebViewPreloader.findIdle() != null);
    }

    @Test
    public void aWebViewInUseStaysWithItsActivityWhenItsPageFinishes() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewPreloader.obtain(first, NoteDetailWebView.class, JsBridgeFactory.create("javaJs"), PAGE);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewPreloader held = WebViewPreloader.obtain(second, NoteDetailWebView.class, JsBridgeFactory.create("javaJs"), PAGE);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, held.getWebView().getSettings().getMixedContentMode());
        // Finishing the page of a WebView that is in use must not move it back to the application
        // context or offer it as idle.
        shadowOf(held.getWebView()).getWebViewClient().onPageFinished(held.getWebView(), PAGE.get());
        assertSame(second, held.getActivity());
        assertSame(second, contextOf(held).getBaseContext());
        assertNotSame(held, WebViewPreloader.findIdle());
        // The second release finds nothing left to remove and must not throw.
        held.release(second);
        held.release(second);
        assertFalse(WebViewPreloader.preloaded.contains(held));
    }

    @Test
    public void preloadIfIdleRunsAgainOnceThePoolIsEmpty() {
        // preloadIfIdle runs with a set-up activity present, the same situation in which the first
        // test finds idle WebViews under an activity's decor view.
        Robolectric.buildActivity(Activity.class).setup();
        WebViewPreloader.preloadIfIdle();
        assertEquals(1, WebViewPreloader.preloadCount());
        // releaseAll leaves the idle entry counted. Only once the pool is emptied does
        // preloadIfIdle build another, so the count stays at 1 instead of climbing.
        WebViewPreloader.releaseAll();
        assertEquals(1, WebViewPreloader.preloadCount());
        WebViewPreloader.preloaded.clear();
        WebViewPreloader.preloadIfIdle();
        assertEquals(1, WebViewPreloader.preloadCount());
    }

    @Test
    public void providersReadTheDeviceValueOnEveryCall() {
        // The provider exists before any value is written, so both asserts passing shows it reads
        // ANDROID_ID on every get() and not once at creation.
        InfoProvider deviceId = InfoProviderFactory.deviceIdProvider(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        assertEquals("d1", deviceId.get());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d2");
        assertEquals("d2", deviceId.get());
    }
}
