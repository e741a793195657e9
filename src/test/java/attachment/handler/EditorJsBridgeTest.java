/*
 * Tests EditorJsBridge, the native side of the note editor page, wired as the note screen wires
 * it: a pooled NoteDetailWebView whose "javaJs" object forwards to the bridge. Native calls that
 * need an answer evaluate a script naming a key, and the test answers by calling onResult on the
 * page object with that key; page-initiated calls go the other way. Results and listener calls are
 * posted to the main looper, so each step is followed by settle(). Static state such as the pool,
 * the recording manager and the clip store is reset after each test.
 */
package attachment.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.common.bridge.JsBridge;
import app.common.clip.ClipItem;
import app.common.clip.ClipList;
import app.common.clip.ClipStore;
import app.core.library.editor.EditorListener;
import app.study.audio.record.RecordingManager;
import app.study.mobile.router.AttachmentManager;
import app.web.JsBridgeFactory;
import app.web.WebViewPreloader;
import base.core.editor.StringCallback;
import com.elnoren.mobile.attachment.Attachment;
import standin.ServerStandIn;
import testutil.AppHost;

/** The editor page's native side, wired as the note screen does: pooled WebView, "javaJs", EditorJsBridge. */
@RunWith(RobolectricTestRunner.class)
public class EditorJsBridgeTest {

    /**
     * Two voice attachments with distinct cids, source ids and object ids, used for playback,
     * recording clashes and paste.
     */
    private static final String VOICE = "{\"attachmentType\":26,\"cid\":\"v1\",\"att_voice\":{\"sourceId\":\"s1\",\"objectId\":\"o1\"}}";
    private static final String VOICE2 = "{\"attachmentType\":26,\"cid\":\"v2\",\"att_voice\":{\"sourceId\":\"s2\",\"objectId\":\"o2\"}}";
    private FragmentActivity activity;
    private WebView webView;
    private JsBridge page;
    private EditorJsBridge bridge;
    /**
     * Listener and callback calls are recorded here in order, so a test compares the whole
     * sequence as one string.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        bridge = notePage(activity);
        webView = bridge.webView;
        // The object registered under "javaJs"; calling its methods is how the tests play the
        // page's side.
        page = (JsBridge) shadowOf(webView).getJavascriptInterface("javaJs");
    }

    /** The note page as the note screen sets it up: a pooled WebView whose "javaJs" object hands on to the bridge. */
    public static EditorJsBridge notePage(FragmentActivity activity) {
        // Takes a WebView from the pool for the editor page, with its bridge object registered
        // under the bridge's interface name; AttachmentViewModelTest builds its page through this
        // same helper.
        WebViewPreloader preloader = WebViewPreloader.obtain(activity, NoteDetailWebView.class,
                JsBridgeFactory.create(EditorJsBridge.JS_INTERFACE_NAME), () -> "file:///android_asset/editor.html");
        new FrameLayout(activity).addView(preloader.getWebView());
        EditorJsBridge bridge = new EditorJsBridge(preloader.getWebView(), null);
        preloader.getJsBridge().setBridge(bridge);
        return bridge;
    }

    @After
    public void tearDown() {
        WebViewPreloader.preloaded.clear();
        RecordingManager.stop();
        ClipStore.getInstance().setClip(null);
    }

    private String script() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String key() {
        // Pulls the callback key from the last script, accepting both onResult and onResults; the
        // assert message shows the script when no key is found.
        Matcher m = Pattern.compile("javaJs\\.onResults?\\('([^']+)',").matcher(script());
        assertTrue(script(), m.find());
        return m.group(1);
    }

    private void settle() {
        // 300 ms of main-looper time lets posted results and delayed work run before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private StringCallback recorder(String tag) {
        return new StringCallback() {
            @Override
            public void onResult(String result) {
                events.add(tag + ":" + result);
            }
        };
    }

    @Test
    public void answersReachTheirCallbackAndTenWaitAtMost() {
        bridge.getContent(recorder("content"));
        // The key in this script is what routes the page's answer back to the content callback.
        assertTrue(script().startsWith("javascript:javaJs.onResult('") && script().endsWith("',zss_editor.getContent())"));
        page.onResult(key(), "<p>hi</p>");
        settle();
        assertEquals("[content:<p>hi</p>]", events.toString());

        bridge.getText(recorder("oldest"));
        String oldest = key();
        for (int i = 0; i < 10; i++) {
            // Ten more requests make eleven pending, so the oldest, getText, is dropped and its
            // late answer is ignored. Only the tenth title request, whose key is read last, gets
            // an answer.
            bridge.getTitle(recorder("title"));
        }
        page.onResult(oldest, "late");
        page.onResult(key(), "t");
        settle();
        assertEquals("[content:<p>hi</p>, title:t]", events.toString());
    }

    @Test
    public void pageEventsReachTheListenerOnTheMainThread() throws Exception {
        bridge.setListener(new EditorListener() {
            @Override
            public void onIndexChanged(int type, String extra) {
                events.add("index " + type + extra + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onImageClick(List<String> images, int position) {
                events.add("images " + images + position);
            }
        });
        // Page calls arrive on a thread other than main, as JavaScript interface calls do. The
        // recorded true confirms the bridge hands them to the listener on the main looper.
        Thread javaBridge = new Thread(() -> {
            page.notifyIndexChanged(3, "x");
            page.notifyImageClick(new String[]{"a.png", "b.png"}, 3);
            page.setScrollStateDisabled();
        });
        javaBridge.start();
        javaBridge.join();
        settle();
        // A position of 3 with two images arrives as 1, the last index, and setScrollStateDisabled
        // leaves horizontalScrollState at 2.
        assertEquals("[index 3xtrue, images [a.png, b.png]1]", events.toString());
        assertEquals(2, ((NoteDetailWebView) webView).horizontalScrollState);
    }

    @Test
    public void contentAndCommandsAreSentAsWritten() {
        // The role type set here is appended to setNoteContent as its second argument.
        AttachmentManager.roleService().setRoleType(2);
        bridge.setNoteContent("{\"title\":\"t\"}", null);
        // setNoteContent and insertAnnex are evaluated without a javascript: prefix, unlike the
        // zss_editor commands below, so the expected strings differ in that prefix.
        assertEquals("setNoteContent({\"title\":\"t\"}, 2)", script());
        Attachment video = Attachment.getAttachmentFromJson("{\"attachmentType\":29,\"cid\":\"c1\",\"att_video\":{\"url\":\"http://v/x?a=1\"}}");
        bridge.insertAttachment(video, false);
        String insert = script();
        assertTrue(insert.startsWith("zss_editor.insertAnnex({\"attachmentType\":29,\"cid\":\"c1\",\"att_video\":{\"url\":\"http://v/x?a=1\""));
        // insertAnnex gets the attachment JSON followed by its cid as a quoted second argument.
        assertTrue(insert.endsWith("}},'c1')"));
        bridge.openProgress("c1", 10, 100, 1, 2048L);
        assertEquals("javascript:zss_editor.openProgress('c1',10,100,1,2048)", script());
        bridge.undo();
        assertEquals("javascript:zss_editor.undo()", script());
        bridge.changeVoiceTitle("v1", "Tom's talk");
        // The title is passed as a double-quoted string, so its apostrophe needs no escape inside
        // the single-quoted call.
        assertEquals("javascript:zss_editor.changevoiceTit('v1',\"Tom's talk\")", script());
    }

    @Test
    public void tappedAttachmentsOpenByType() throws Exception {
        String video = "{\"attachmentType\":29,\"cid\":\"c1\"}";
        String full = "{\"attachmentType\":29,\"cid\":\"c1\",\"att_video\":{\"url\":\"http://v/1.mp4\"}}";
        // A tapped video without att_video makes the bridge fetch the full attachment with
        // getOneAnnex. The url in the final openVideoUrl call is the one from that answer.
        page.onAttachmentClick(video);
        settle();
        assertTrue(script().endsWith("zss_editor.getOneAnnex('c1'))"));
        page.onResult(key(), full);
        settle();
        page.insertVideo(video);
        settle();
        page.onResult(key(), video);
        settle();
        assertEquals("javascript:zss_editor.openVideoUrl('c1','http://v/1.mp4')", script());

        // Tapping the voice that is being recorded shows a toast instead of playing it.
        RecordingManager.start("v1");
        page.onAttachmentClick(VOICE);
        settle();
        assertEquals("不能播放正在录制的音频", ShadowToast.getTextOfLatestToast());
        RecordingManager.stop();
        bridge.setListener(new EditorListener() {
            @Override
            public LiveStatus getLiveStatus(Attachment attachment) {
                return new LiveStatus(0);
            }

            @Override
            public void onVoiceAttachmentAdded() {
                events.add("voice");
            }
        });
        // With no recording running, tapping VOICE2 asks for all attachments. Given both voices,
        // playback picks v2 and onVoiceAttachmentAdded fires once.
        page.onAttachmentClick(VOICE2);
        settle();
        page.onResult(key(), VOICE + "," + VOICE2);
        settle();
        assertEquals("v2", VoiceHelper.getInstance().getCurrentAttachment().getCid());
        assertEquals("[voice]", events.toString());

        // The live attachment (type 15, liveParams type 4) names the signed-in account's puid,
        // which is why sign-in against the server is needed. While another recording runs it is
        // refused with a toast; the server is stopped in finally so a failed assert does not leave
        // it running.
        ServerStandIn server = AppHost.start();
        try {
            AppHost.signIn();
            String puid = AccountManager.getInstance().getAccount().getPuid();
            RecordingManager.start("other");
            page.onAttachmentClick("{\"attachmentType\":15,\"cid\":\"l1\",\"att_chat_course\":{\"type\":4,\"liveParams\":{\"puid\":\"" + puid + "\"}}}");
            settle();
            assertEquals("有录音正在进行，请稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }

        // A course attachment (type 15, att_chat_course type 1) opens its url in the viewer, with
        // classId and roleType appended after the existing query.
        bridge.setClassId("k9");
        page.onAttachmentClick("{\"attachmentType\":15,\"cid\":\"c2\",\"att_chat_course\":{\"type\":1,\"url\":\"http://h/course?x=1\"}}");
        settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://h/course?x=1&classId=k9&roleType=0",
                ((WebViewerParams) started.getSerializableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void voicePlaybackFollowsThePage() {
        // Each entry pairs a marks string with the voice JSON quoted as a JSON string.
        String all = "[[\"[0,2]\"," + JsonQuote.of(VOICE) + "],[\"[]\"," + JsonQuote.of(VOICE2) + "]]";
        // A non-negative first argument starts v1 playing; the -1 below pauses it and tells the
        // page to stop the voice animation.
        page.playVoiceAttachments(5, new int[0], VOICE, all);
        settle();
        assertEquals("v1", VoiceHelper.getInstance().getCurrentAttachment().getCid());
        assertEquals(VoiceHelper.STATE_PLAYING, VoiceHelper.getInstance().getState());

        // A seek to 2500 ms with marks at 0, 2000 and 4000 falls between 2000 and 4000, so the
        // page is told mark index 1.
        page.seekVoice(VOICE, 2500, new int[]{0, 2000, 4000});
        settle();
        assertEquals("javascript:zss_editor.onMarktimeCur('v1', '1')", script());

        page.playVoiceAttachments(-1, new int[0], VOICE, all);
        settle();
        assertEquals(VoiceHelper.STATE_PAUSED, VoiceHelper.getInstance().getState());
        assertEquals("javascript:zss_editor.closeVoiceAnimate('v1')", script());
    }

    @Test
    public void pasteReinsertsTheAppsOwnItems() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        List<AlbumItem> images = new ArrayList<>();
        bridge.setListener(new EditorListener() {
            @Override
            public void onPasteImage(AlbumItem item) {
                images.add(item);
            }
        });
        // When the clipboard matches the app's own clip, a copied attachment is reinserted with a
        // new cid instead of v1, and getPasteContent returns three spaces instead of the clipboard
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText("attachment", VOICE));
        ClipStore.getInstance().setClip(new ClipList("attachment", new ClipItem(VOICE)));
        assertEquals("   ", page.getPasteContent());
        settle();
        assertTrue(script().startsWith("zss_editor.insertAnnex({\"attachmentType\":26,\"cid\":\""));
        assertTrue(!script().contains("\"v1\""));

        clipboard.setPrimaryClip(ClipData.newPlainText("image", "/sdcard/a.png"));
        ClipStore.getInstance().setClip(new ClipList("image", new ClipItem("/sdcard/a.png")));
        page.getPasteContent();
        settle();
        // A copied image goes to the listener's onPasteImage with its path.
        assertEquals("/sdcard/a.png", images.get(0).getMediaPath());

        clipboard.setPrimaryClip(ClipData.newPlainText("html", "<p>it's</p>"));
        ClipStore.getInstance().setClip(new ClipList("html", new ClipItem("<p>it's</p>")));
        page.getPasteContent();
        settle();
        // Copied html is inserted as a double-quoted string, with the slash of the closing tag
        // escaped as <\/.
        assertEquals("javascript:zss_editor.insertHTML(\"<p>it's<\\/p>\")", script());

        clipboard.setPrimaryClip(ClipData.newPlainText("other", "a\nb"));
        // Text with no matching clip is returned for the page to paste itself, with the newline
        // removed.
        assertEquals("ab", page.getPasteContent());
    }

    private static class JsonQuote {
        /**
         * Wraps JSON text in double quotes and escapes its inner quotes, so it can sit as a string
         * value inside another JSON array.
         */
        static String of(String s) {
            return "\"" + s.replace("\"", "\\\"") + "\"";
        }
    }
}
