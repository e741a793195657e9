/*
 * Checks three ways links reach the in-app web viewers: a WebLink opened from an activity, a link
 * with post fields opened through the handler registry from the application context, and
 * WebViewerLauncher. Each test reads the WebViewerParams from the started Intent's
 * "webViewerParams" extra. It then builds the target activity with Robolectric and inspects its
 * webView through shadows.
 */
package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.webkit.WebLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.attachment.WebViewerLauncher;
import app.web.handler.WebHandlerRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewerTest.PostRecordingWebView.class)
public class WebViewerTest {

    /** ShadowWebView that also records what is posted. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        /**
         * Records the request instead of loading anything, so getLastLoadedUrl stays null when the
         * viewer posts.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /**
     * A fresh set-up activity for each test, since JUnit makes a new instance for every test
     * method.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Fails early if the Intent targets any other activity, then starts the viewer from that exact
     * Intent so its extras are what the viewer reads.
     */
    private WebAppViewerActivity viewer(Intent started) {
        assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebAppViewerActivity.class, started).setup().get();
    }

    /**
     * True when at least one view under the activity's decor view is found carrying the text.
     */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void linkOpensInTheViewer() {
        WebLink link = new WebLink().setUrl("https://pages.example/a?x=1").setTitle("课程主页").setToolbarType(0);
        // open returns the url it launched, and the toolbar type set on the link travels in the
        // params.
        assertEquals("https://pages.example/a?x=1", link.open(host));

        Intent started = shadowOf(host).getNextStartedActivity();
        WebViewerParams params = (WebViewerParams) started.getSerializableExtra("webViewerParams");
        assertEquals(0, params.getToolbarType());
        WebAppViewerActivity viewer = viewer(started);
        assertEquals("https://pages.example/a?x=1", shadowOf(viewer.webView).getLastLoadedUrl());
        assertTrue(shows(viewer, "课程主页"));
    }

    @Test
    public void postFieldsArePostedAsAForm() {
        WebLink link = new WebLink().setUrl("https://pages.example/cast");
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("videoURL", "https://v.example/1.mp4");
        fields.put("title", "第一 课");
        link.setPostFields(fields);
        // Opening with the application context instead of an activity is why the Intent must carry
        // FLAG_ACTIVITY_NEW_TASK; Android will not start an activity from a non-activity context
        // without it.
        WebHandlerRegistry.getInstance().getHandler().open(RuntimeEnvironment.getApplication(), link);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WebAppViewerActivity viewer = viewer(started);
        // Shadow.extract gives the recording shadow, because @Config installed it in place of the
        // plain ShadowWebView.
        PostRecordingWebView web = Shadow.extract(viewer.webView);
        assertNull(web.getLastLoadedUrl());
        assertEquals("https://pages.example/cast", web.postedUrl);
        // The body is the fields percent-encoded and joined with & in LinkedHashMap insertion
        // order. The space in the title is sent as %20, not +.
        assertArrayEquals("videoURL=https%3A%2F%2Fv.example%2F1.mp4&title=%E7%AC%AC%E4%B8%80%20%E8%AF%BE".getBytes(), web.postedData);
    }

    @Test
    public void launcherOpensTheCommonViewer() {
        // Only a url is given. The asserts below pin the defaults the launcher fills in: no title,
        // client tool on, landscape off and the close button shown on forward pages, and the
        // common viewer then loads the url.
        WebViewerLauncher.startWebViewer(host, "https://pages.example/help");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), started.getComponent().getClassName());
        WebViewerParams params = (WebViewerParams) started.getSerializableExtra("webViewerParams");
        assertNull(params.getTitle());
        assertEquals(1, params.getUseClientTool());
        assertFalse(params.isCanLandscape());
        assertEquals(1, params.getShowCloseBtnOnForwardPage());
        WebAppCommonViewer viewer = Robolectric.buildActivity(WebAppCommonViewer.class, started).setup().get();
        assertEquals("https://pages.example/help", shadowOf(viewer.webView).getLastLoadedUrl());
    }
}
