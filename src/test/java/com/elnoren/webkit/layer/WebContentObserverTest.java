/*
 * Checks that WebContentObserver calls its listener once, after the WebView's content height stops
 * changing, and never after the activity is destroyed. Page lets the test set the content height
 * directly and fire global-layout passes by hand.
 */
package com.elnoren.webkit.layer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebContentObserverTest {

    static class Page extends WebView {
        /**
         * getContentHeight returns this instead of a rendered height.
         */
        int height;

        Page(Context context) {
            super(context);
        }

        @Override
        public int getContentHeight() {
            return height;
        }
    }

    @Test
    public void tellsOnceTheHeightSettlesAndStopsOnDestroy() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Page page = new Page(controller.get());
        controller.get().setContentView(page);
        int[] calls = {0};
        WebContentObserver observer = new WebContentObserver(controller.get(), page);
        observer.setListener(() -> calls[0]++);
        observer.attach();
        // Heights 100, 200 and 300 arrive 20 ms apart, so the height never settles during the loop
        // and no call is expected yet; a further 60 ms with no change gives exactly one call.
        for (int h = 100; h <= 300; h += 100) {
            page.height = h;
            page.getViewTreeObserver().dispatchOnGlobalLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(0, calls[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(1, calls[0]);

        // After destroy, a new height and a new layout pass must not cause another call.
        controller.destroy();
        page.height = 400;
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, calls[0]);
    }
}
