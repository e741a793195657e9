/*
 * Drives AttachmentViewModel against the note page's pooled WebView, with the test playing the
 * page. Each view model call evaluates a script; the test reads that script from the shadow,
 * answers through its callback, then waits for the LiveData value. The view model also serves as
 * the lifecycle owner passed to observe. Covered are the page's consent to custom attachment tags,
 * placing one overlay per fetched attachment, and routing size and upload updates to the right
 * overlay.
 */
package app.web.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.bean.ConvertInfo;
import com.elnoren.webkit.layer.bean.DOMRect;
import com.elnoren.webkit.layer.view.VideoDomView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.web.WebViewPreloader;
import attachment.handler.EditorJsBridgeTest;
import testutil.AppHost;

/** The note page's attachment helper on the pooled WebView with its bridge, the page played by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AttachmentViewModelTest {

    /**
     * Html as it sits inside a JS string literal, so its quotes are backslash-escaped; the video
     * iframe is what gets wrapped when the page allows it.
     */
    private static final String IFRAME = "<p>a</p><iframe src=\\\"/insertVideo.html?id=1\\\"></iframe>";
    private FragmentActivity activity;
    private WebView webView;
    private AttachmentViewModel viewModel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Reuses the note screen wiring from EditorJsBridgeTest. The WebView therefore comes from
        // WebViewPreloader and has to be cleared from the static pool after each test.
        webView = EditorJsBridgeTest.notePage(activity).webView;
        viewModel = new AttachmentViewModel(webView);
    }

    @After
    public void tearDown() {
        WebViewPreloader.preloaded.clear();
    }

    /**
     * Attachment JSON for a video: type 29 with a file title, a length in bytes and a duration.
     */
    private static String video(String cid, long size) {
        return "{\"cid\":\"" + cid + "\",\"attachmentType\":29,\"att_video\":{\"fileTitle\":\"clip\",\"fileLength\":" + size + ",\"videoLength\":90}}";
    }

    /** The page answers the last script the view model ran. */
    private void pageAnswers(String value) {
        // Answers whatever script was evaluated last, so it must be called right after the call it
        // answers.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    private ConvertInfo check(String answer) {
        ConvertInfo[] info = new ConvertInfo[1];
        viewModel.checkAuthority(IFRAME).observe(viewModel, i -> info[0] = i);
        // The authority request carries this device's OS release, model and brand from Build.
        assertEquals("javascript:getUIAttachmentAuthority({\"system\":\"" + Build.VERSION.RELEASE + "\",\"model\":\""
                + Build.MODEL + "\",\"brand\":\"" + Build.BRAND + "\"})", shadowOf(webView).getLastEvaluatedJavascript());
        pageAnswers(answer);
        // The answer arrives asynchronously, so the looper runs until the observer has a value.
        AppHost.idleUntil(() -> info[0] != null);
        return info[0];
    }

    @Test
    public void customTagsAreUsedOnlyWhenThePageAllowsThem() {
        // An answer of "1" lets the page use custom tags: the iframe is wrapped in a div holding a
        // ui-attachment with the same src, and the view model remembers the consent. An answer of
        // "0" turns consent off again and returns the html untouched.
        ConvertInfo allowed = check("1");
        assertTrue(allowed.userCustomTag);
        assertTrue(viewModel.isAuthorized());
        assertTrue(allowed.content.startsWith("<p>a</p><div "));
        assertTrue(allowed.content.endsWith("<ui-attachment src=\\\"/insertVideo.html?id=1\\\"></ui-attachment></div>"));

        ConvertInfo refused = check("0");
        assertFalse(refused.userCustomTag);
        assertFalse(viewModel.isAuthorized());
        assertEquals(IFRAME, refused.content);
    }

    /** Fetches the page's attachments and places the overlays as the note screen does. */
    private List<AttachmentDom> fetchAndPlace(String json) {
        List<List<AttachmentDom>> got = new ArrayList<>();
        viewModel.fetchAttachments().observe(viewModel, got::add);
        assertEquals("javascript:getAttachmentInfo()", shadowOf(webView).getLastEvaluatedJavascript());
        pageAnswers(json);
        AppHost.idleUntil(() -> !got.isEmpty());
        List<AttachmentDom> list = got.get(0);
        // Overlays from any earlier fetch are dropped before the new ones are added and
        // registered, so views holds only this fetch's overlays, in list order.
        viewModel.clearViews();
        for (AttachmentDom dom : list) {
            DOMRect b = dom.getDomBounds();
            VideoDomView view = new VideoDomView(activity);
            view.setAttachmentDom(dom);
            webView.addView(view, new AbsoluteLayout.LayoutParams(b.getWidth(), b.getHeight(), (int) b.getX(), (int) b.getY()));
            viewModel.addView(view);
        }
        return list;
    }

    private static String dom(String cid, String attStr, int y) {
        // Builds one DOM entry whose attStr is the attachment JSON nested as an escaped string, or
        // empty when attStr is null. Every entry shares x, width and height and differs only in y.
        return "{\"cid\":\"" + cid + "\",\"attType\":1,\"attStr\":" + (attStr == null ? "\"\"" : "\"" + attStr.replace("\"", "\\\"") + "\"")
                + ",\"domBounds\":{\"x\":8.5,\"y\":" + y + ",\"width\":160,\"height\":90}}";
    }

    @Test
    public void attachmentsArePlacedInPixelsAndReachTheirOverlay() {
        List<AttachmentDom> doms = fetchAndPlace("[" + dom("c1", video("c1", 1024), 20) + "," + dom("c0", null, 40) + ","
                + dom("c2", video("c2", 2048), 300) + "]");
        // The entry with an empty attStr is dropped, leaving c1 and c2 in page order.
        assertEquals(2, doms.size());
        assertEquals("c1", doms.get(0).getAttachment().getCid());
        AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) viewModel.views.get(1).getLayoutParams();
        // Bounds arrive scaled by the xhdpi density of 2. c2 at x 8.5, y 300, 160 by 90 becomes
        // 17,600 at 320x180, with the fraction gone only after scaling.
        assertEquals("17,600 320x180", at.x + "," + at.y + " " + at.width + "x" + at.height);

        VideoDomView first = (VideoDomView) viewModel.views.get(0);
        VideoDomView second = (VideoDomView) viewModel.views.get(1);
        Attachment bigger = Attachment.getAttachmentFromJson(video("c1", 3 * 1024 * 1024));
        // The cid matches without regard to case, so "C1" updates the c1 overlay. The new
        // attachment replaces the old one, and its size label shows 3 * 1024 * 1024 bytes as 3.0MB
        // while c2 keeps 2.0KB.
        viewModel.bindAttachment("C1", video("c1", 3 * 1024 * 1024), bigger);
        assertSame(bigger, first.getAttachmentDom().getAttachment());
        assertEquals("3.0MB", text(first));
        assertEquals("2.0KB", text(second));

        // Upload progress reaches only the c2 overlay and is shown as sent over total bytes, here
        // 30B/120B.
        viewModel.updateUploadInfo("c2", 30, 120, 1, 120);
        assertEquals("30B/120B", text(second));
        assertEquals("3.0MB", text(first));
    }

    private static String text(VideoDomView view) {
        return ((TextView) view.findViewById(R.id.tv_size)).getText().toString();
    }
}
