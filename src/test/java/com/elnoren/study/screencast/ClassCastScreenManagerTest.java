/*
 * Robolectric tests for ClassCastScreenManager. Each test starts a local server, signs in and
 * discards the singleton so that getInstance builds a fresh manager. query wraps queryCastStatus
 * and waits for its callback. sent runs one command, waits until every HTTP call and its
 * main-thread callback has finished, then asserts that exactly one new command reached the given
 * path and returns its parameters. startCasting sets the extra parameters and moves the manager to
 * status 1, which commands need. Several commands clear the extra parameters after sending, so the
 * tests set them again before the next command that checks them.
 */
package com.elnoren.study.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.os.Looper;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.screencast.manager.ScreenCastStatusCallback;
import app.core.screencast.manager.api.ScreenCastUrls;
import app.core.screencast.manager.player.VideoCastPlayer;
import app.core.screencast.manager.session.CastSessionManager;
import app.web.handler.WebHandler;
import app.web.handler.WebHandlerRegistry;
import common.network.ApiClient;
import standin.ScreenCast;
import standin.ServerStandIn;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ClassCastScreenManagerTest {

    private static final String SCREEN = "https://x.classcast.example/screen/room7";

    private ServerStandIn server;
    private ClassCastScreenManager manager;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener added through addListener; compared as a list, so order and repeats
     * matter.
     */
    private final List<Integer> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
        // Without this, status, listeners, extra parameters and the saved URL from an earlier test
        // would carry over through the singleton.
        ClassCastScreenManager.instance = null;
        manager = ClassCastScreenManager.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the status query and gives what the callback was told. */
    private int query(String castUrl, boolean statusParam, int status) {
        // Integer.MIN_VALUE marks that no status has been told yet, because 0 is itself a real
        // status.
        int[] told = {Integer.MIN_VALUE};
        manager.queryCastStatus(context, castUrl, statusParam, status, new ScreenCastStatusCallback() {
            public void onStatus(int s) { told[0] = s; }
            public void onLoading() { }
            public void onError(String message) { }
        });
        AppHost.idleUntil(() -> told[0] != Integer.MIN_VALUE);
        return told[0];
    }

    /** Waits until every request is answered and its callback has run on the main thread. */
    private void settle() {
        // Counts calls still running on OkHttp's dispatcher, then drains the main looper so the
        // callbacks those calls posted have run.
        AppHost.idleUntil(() -> ApiClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, String> sent(String path, Runnable command) {
        int before = server.screenCast.commands.size();
        command.run();
        settle();
        // The path doubles as the failure message, and get(before) is the single command this call
        // added.
        assertEquals(path, before + 1, server.screenCast.commands.size());
        ScreenCast.Command last = server.screenCast.commands.get(before);
        assertEquals(path, last.path);
        return last.params;
    }

    private void startCasting(Map<String, String> extra) {
        manager.setExtraParams(extra);
        // An empty URL with statusParam false from the stopped status starts casting and reports
        // 1.
        assertEquals(1, query("", false, ClassCastScreenManager.STATUS_STOPPED));
    }

    @Test
    public void listenersHearEachChangeAndGoWithTheirLifecycle() {
        // The LifecycleRegistry is created in the CREATED state, so the listener bound to it is
        // active until ON_DESTROY.
        LifecycleRegistry lifecycle = new LifecycleRegistry(() -> null);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        List<Integer> bound = new ArrayList<>();
        manager.addListener(heard::add);
        manager.registerListener(() -> lifecycle, bound::add);

        manager.setStatus(ClassCastScreenManager.STATUS_CASTING);
        // Both listeners hear 1 here; once the lifecycle is destroyed the bound one is dropped and
        // only heard gets the later 0.
        manager.notifyListeners(context);
        assertEquals(1, manager.getStatus());
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        manager.saveCastUrl(context, SCREEN);
        manager.setStatus(ClassCastScreenManager.STATUS_STOPPED);
        manager.notifyListeners(context);

        assertEquals(java.util.Arrays.asList(1, 0), heard);
        assertEquals(Collections.singletonList(1), bound);
        // Saved just before, the URL reads back empty after the stopped status is set and
        // notified.
        assertEquals("", manager.loadCastUrl(context));
    }

    @Test
    public void castUrlIsKeptPerAccountAndClearedOnlyWhenStopped() {
        manager.saveCastUrl(context, SCREEN);
        Account first = AccountManager.getInstance().getAccount();
        Account other = new Account();
        // A second account with a different puid must see no saved URL, and switching back
        // restores the first account's URL.
        other.setPuid("10002");
        AccountManager.getInstance().setAccount(other);
        assertEquals("", manager.loadCastUrl(context));
        AccountManager.getInstance().setAccount(first);
        assertEquals(SCREEN, manager.loadCastUrl(context));

        manager.setStatus(ClassCastScreenManager.STATUS_CASTING);
        // Clearing is ignored while the status is casting; only in the stopped status does it
        // empty the saved URL.
        manager.clearCastUrl(context, SCREEN);
        assertEquals(SCREEN, manager.loadCastUrl(context));
        manager.setStatus(ClassCastScreenManager.STATUS_STOPPED);
        manager.clearCastUrl(context, SCREEN);
        assertEquals("", manager.loadCastUrl(context));
    }

    @Test
    public void queryStartsAndStopsTheCastOnTheService() {
        manager.addListener(heard::add);
        manager.setExtraParams(Collections.singletonMap("isoFid", "1001"));

        // Starting from UNSET with a URL starts the cast on the server, records a session start
        // time and saves the URL.
        assertEquals(1, query(SCREEN, false, ClassCastScreenManager.STATUS_UNSET));
        assertEquals(1, server.screenCast.status);
        assertNotEquals(0, CastSessionManager.getInstance().getStartedAt());
        assertEquals(SCREEN, manager.loadCastUrl(context));

        // With statusParam true the query reports 1 even though the status passed is STOPPED, and
        // the listener hears a second 1.
        assertEquals(1, query("", true, ClassCastScreenManager.STATUS_STOPPED));
        // With statusParam false from CASTING the query stops the cast, sets the server's status
        // to 0 and clears the saved URL.
        assertEquals(0, query("", false, ClassCastScreenManager.STATUS_CASTING));
        assertEquals(0, server.screenCast.status);
        assertEquals(java.util.Arrays.asList(1, 1, 0), heard);
        assertEquals("", manager.loadCastUrl(context));
    }

    @Test
    public void failedQueryReportsTheStatusAsItWas() {
        startCasting(new HashMap<>());
        // Port 1 on the local host is not expected to accept connections, so the request fails and
        // the callback gets the status passed in.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        assertEquals(1, query("", false, ClassCastScreenManager.STATUS_CASTING));
        assertEquals(1, manager.getStatus());
    }

    @Test
    public void commandsAreRefusedWhenNotCasting() {
        // Only the server says casting; the manager was never queried, so its own status still
        // stands at the value set up for this test, and every command below is dropped.
        server.screenCast.status = 1;
        manager.setExtraParams(Collections.singletonMap("isoUnit", "1"));
        manager.sendCastUrl(SCREEN, 2, true);
        manager.sendCommand(5);
        manager.pushCastUrl(SCREEN, 1);
        manager.sendUrlAction("note1", 1);
        manager.sendPageCommand(1);
        manager.sendResourceDirection("r1", 0, 2);
        manager.closePptLiveScreen();
        manager.sendDataParams(new HashMap<>());
        manager.sendPanelMessage(context, "p1", 2, "10001", 3, 4, 1);
        manager.sendCommandWithId("c1", "next");
        settle();
        assertTrue(server.screenCast.commands.isEmpty());
    }

    @Test
    public void castCommandsCarryTheirJsonAndTheExtraParameters() throws Exception {
        Map<String, String> extra = new HashMap<>();
        extra.put("isoUnit", "1");
        startCasting(extra);

        // For a cast URL the extra parameters go inside jsonData; true becomes openInCurrent 1,
        // and the URL is the first entry of urls.
        JSONObject json = new JSONObject(sent("/screen/command", () -> manager.sendCastUrl(SCREEN, 2, true)).get("jsonData"));
        assertEquals("1", json.getString("isoUnit"));
        assertEquals(1, json.getInt("openInCurrent"));
        assertEquals(SCREEN, json.getJSONArray("urls").getString(0));
        json = new JSONObject(sent("/screen/command", () -> manager.sendCastJson(SCREEN, 2)).get("jsonData"));
        assertFalse(json.has("openInCurrent"));

        // Extra parameters were set only once, in startCasting, so their presence here shows the
        // two cast URL calls did not clear them; sendCommand sends them as a separate parameter
        // and then clears them.
        Map<String, String> params = sent("/screen/command", () -> manager.sendCommand(5));
        assertEquals("{\"type\":5,\"opt\":0}", params.get("jsonData"));
        assertEquals("1", params.get("isoUnit"));
        assertTrue(manager.getExtraParams().isEmpty());

        manager.setExtraParams(extra);
        params = sent("/screen/command", () -> manager.sendTypedUrl(2, SCREEN));
        assertEquals(SCREEN, new JSONObject(params.get("jsonData")).getString("url"));
        manager.setExtraParams(extra);
        // A command with an id goes to its own path, with cmd and cmdId as plain parameters.
        params = sent("/screen/command/id", () -> manager.sendCommandWithId("c1", "next"));
        assertEquals("next", params.get("cmd"));
        assertEquals("c1", params.get("cmdId"));
        assertEquals("1", params.get("isoUnit"));
    }

    @Test
    public void actionsStartAndStopAndAStopClearsTheExtraParameters() {
        Map<String, String> extra = Collections.singletonMap("isoFid", "1001");
        startCasting(extra);
        String[][] actions = {{"/screen/push", "url"}, {"/screen/url", "url"}, {"/screen/course", "url"}, {"/screen/topic", "uuid"}};
        for (String[] action : actions) {
            for (int opt = 1; opt >= 0; opt--) {
                // A copy of the loop variable that the lambda can capture.
                int o = opt;
                Map<String, String> params = sent(action[0], () -> {
                    switch (action[0]) {
                        case "/screen/push": manager.pushCastUrl("n1", o); break;
                        case "/screen/url": manager.sendUrlAction("n1", o); break;
                        case "/screen/course": manager.sendCourseAction("n1", o); break;
                        default: manager.sendTopicAction("n1", 42L, o);
                    }
                });
                assertEquals("n1", params.get(action[1]));
                assertEquals("" + o, params.get("opt"));
                assertEquals("1001", params.get("isoFid"));
                // Option 1 keeps the extra parameters and option 0 clears them, so they are set
                // again before the next action.
                assertEquals(o == 1, !manager.getExtraParams().isEmpty());
            }
            manager.setExtraParams(extra);
        }
        // Only the topic action carries the number, sent as the string "42".
        assertEquals("42", server.screenCast.last("/screen/topic").params.get("topicId"));

        assertEquals("3", sent("/screen/page", () -> manager.sendPageCommand(3)).get("cmd"));
        manager.setExtraParams(extra);
        // With the fourth argument 1 the extra parameters survive, and with 0 they are cleared.
        Map<String, String> plan = sent("/screen/plan", () -> manager.sendPlanRequest("t1", "c2", 4, 1, 2));
        assertEquals("t1", plan.get("id"));
        assertEquals("1001", plan.get("isoFid"));
        assertFalse(manager.getExtraParams().isEmpty());
        sent("/screen/plan", () -> manager.sendPlanRequest("t1", "c2", 4, 0, 2));
        assertTrue(manager.getExtraParams().isEmpty());
    }

    @Test
    public void controlsCarryTheirResourceType() {
        startCasting(Collections.singletonMap("isoUnit", "1"));
        // Each row holds the expected resType, the parameter name that carries "r1", and the call
        // that sends it.
        Object[][] controls = {
                {"9", "idCode", (Runnable) () -> manager.sendResourceDirection("r1", 0, 2)},
                {"6", "uuid", (Runnable) () -> manager.sendTopicDirection("r1", 7L, 0, 2)},
                {"3", "uuid", (Runnable) () -> manager.sendResourceUuidDirection("r1", 0, 2)},
                {"100", "teachingPlanId", (Runnable) () -> manager.sendTeachingPlanDirection("r1", 0, 2)},
                {"8", "courseId", (Runnable) () -> manager.sendCourseDirection("r1", 0, 2)},
                {"4", "courseId", (Runnable) () -> manager.sendChapterRequest("r1", "ch1", 90, 0, 2)},
                {"10", "panelid", (Runnable) () -> manager.sendPanelAction(5, "r1", 7L, 8L, 0, 2)},
                {"12", "screenUrl", (Runnable) () -> manager.sendResourcePercent(12, 0, "50", "r1", 2)},
        };
        for (Object[] control : controls) {
            Map<String, String> params = sent("/screen/control", (Runnable) control[2]);
            assertEquals(control[0], params.get("resType"));
            assertEquals("r1", params.get(control[1]));
            assertEquals("0", params.get("direction"));
            assertEquals("1", params.get("controlMoveType"));
            // isoUnit was set once, in startCasting, and every row still carries it, so none of
            // these control calls clears the extra parameters.
            assertEquals("1", params.get("isoUnit"));
        }
        Map<String, String> params = sent("/screen/control",
                () -> manager.sendDirectionControl("{\"data\":{\"resType\":2,\"page\":3}}", 1, 0));
        assertEquals("2", params.get("resType"));
        assertEquals("3", params.get("page"));
        assertNull(params.get("controlMoveType"));
        // A negative direction passes through unchanged, next to the percent and screen URL.
        params = sent("/screen/control", () -> manager.sendPercentDirection(-1, "20", SCREEN));
        assertEquals("-1", params.get("direction"));
        assertEquals("20", params.get("percent"));
        assertEquals(SCREEN, params.get("screenUrl"));
    }

    @Test
    public void dataCommandsAndThePanelMessage() throws Exception {
        Map<String, String> extra = Collections.singletonMap("isoUnit", "1");
        startCasting(extra);

        // The data string is expected exactly as written, and this call clears the extra
        // parameters.
        assertEquals("{\"cmd\":\"colsePPTLiveScreen\"}", sent("/screen/data", manager::closePptLiveScreen).get("data"));
        assertTrue(manager.getExtraParams().isEmpty());
        manager.setExtraParams(extra);
        Map<String, String> params = sent("/screen/data",
                () -> manager.sendToScreen("{\"toScreen\":1,\"toScreenUrl\":\"" + SCREEN + "\"}"));
        JSONObject data = new JSONObject(params.get("data"));
        assertEquals("toScreen", data.getString("cmd"));
        assertEquals(SCREEN, data.getJSONObject("content").getString("url"));
        assertEquals("1", params.get("isoUnit"));

        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        assertEquals("1", sent("/screen/data", () -> manager.sendMapRequest(map)).get("isoUnit"));
        HashMap<String, Object> objects = new HashMap<>();
        objects.put("n", 2);
        // A number value in the map reaches the server as its string form, "2".
        assertEquals("2", sent("/screen/data", () -> manager.sendDataParams(objects)).get("n"));

        params = sent("/screen/panel", () -> manager.sendPanelMessage(context, "p1", 2, "10001", 3, 4, 0));
        assertEquals("p1", params.get("panelid"));
        assertEquals("4", params.get("atime"));
        assertEquals("1", params.get("isoUnit"));
        // With last argument 0 the panel message clears the extra parameters, after sending
        // isoUnit once more.
        assertTrue(manager.getExtraParams().isEmpty());
    }

    @Test
    public void castVideoOpensTheCastVideoPageWithTheVideoOnlyWhileCasting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any cast is started nothing is opened.
        manager.castVideo(activity, "https://v.example/1.mp4", "第一课");
        assertNull(shadowOf(activity).getNextStartedActivity());
        startCasting(new HashMap<>());
        manager.castVideo(activity, "https://v.example/1.mp4", "第一课");
        manager.castVideo(activity, "https://v.example/2.mp4", null);
        // Started activities come back latest first.
        for (String fields : new String[]{"{videoURL=https://v.example/2.mp4, mimeType=3}", "{videoURL=https://v.example/1.mp4, name=第一课, mimeType=3}"}) {
            // Both pages open the cast video player URL; a null title leaves name out, and
            // mimeType is 3 in both.
            WebViewerParams page = (WebViewerParams) shadowOf(activity).getNextStartedActivity().getSerializableExtra("webViewerParams");
            assertEquals(ScreenCastUrls.videoPlayerUrl(), page.getUrl());
            assertEquals(fields, page.getPostFields().toString());
        }
    }

    @Test
    public void videoPlaysOnTheCastPlayerOrOpensTheCastVideoPage() {
        startCasting(new HashMap<>());
        // Given the application context rather than an activity, the video goes to the cast player
        // instead of opening a page.
        manager.castVideo(context, "https://v.example/1.mp4", "第一课");
        MediaData playing = VideoCastPlayer.getInstance().getCurrent();
        assertEquals("https://v.example/1.mp4", playing.getUrl());
        assertEquals("第一课", playing.getTitle());

        List<WebLink> opened = new ArrayList<>();
        WebHandlerRegistry before = WebHandlerRegistry.instance;
        WebHandlerRegistry.instance = new WebHandlerRegistry(RuntimeEnvironment.getApplication(), new WebHandler() {
            public String open(Context c, WebLink link) { opened.add(link); return null; }
            public void showPage(Context c, Page page, String url) { }
            public boolean handleUrl(String url, String title) { return false; }
            public boolean shouldOverride(String url, String title, String extra) { return false; }
        });
        try {
            // Links open through the registry; the first carries every field in the asserted key
            // order.
            manager.castVideoLink(context, "u", "hd", "sd", "md", "第一课");
            manager.castVideoLink(context, "u", "hd", "sd", "md", " ");
        } finally {
            WebHandlerRegistry.instance = before;
        }
        // The cast player's current item set above is cleared by the link calls.
        assertNull(VideoCastPlayer.getInstance().getCurrent());
        assertEquals(ScreenCastUrls.videoPlayerUrl(), opened.get(0).getUrl());
        assertEquals("[videoURL, hd, sd, md, name, mimeType]", opened.get(0).getPostFields().keySet().toString());
        assertEquals("第一课", opened.get(0).getPostFields().get("name"));
        // With a blank title the second link carries only videoURL and mimeType.
        assertEquals("{videoURL=u, mimeType=3}", opened.get(1).getPostFields().toString());
    }
}
