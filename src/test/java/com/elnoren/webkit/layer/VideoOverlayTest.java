/*
 * Drives video overlay views that sit at fixed positions inside a WebView and checks their cover,
 * upload states, play-address lookup, inline playback and full-screen playback, with a local
 * server answering the cloud media lookups. setUp starts that server, signs in, clears the token
 * and video-data caches and resets the screen-cast status, so each test begins with an empty cache
 * and no media queries. tearDown destroys the shared video view and stops the server. Helpers
 * build attachment JSON, register stored videos with both the server and Robolectric's media
 * player, and resolve video data by observing the cache on the test activity.
 */
package com.elnoren.webkit.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.bean.DOMRect;
import com.elnoren.webkit.layer.bean.UploadInfo;
import com.elnoren.webkit.layer.data.VideoData;
import com.elnoren.webkit.layer.video.LargeVideoActivity;
import com.elnoren.webkit.layer.video.VideoView;
import com.elnoren.webkit.layer.view.ImageDomView;
import com.elnoren.webkit.layer.view.VideoDomView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import attachment.videocache.VideoDataCache;
import attachment.videoplayer.VideoPlayerHolder;
import attachment.videoplayer.VideoViewHolder;
import cloud.belrafen.auth.TokenManager;
import standin.ServerStandIn;
import testutil.AppHost;

/**
 * The note page's video overlays, placed over a WebView as the page places them, with the cloud
 * disk of the server stand-in behind the play addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayTest {

    /**
     * Started again for each test; its cloudMedia counts play-address queries, which tests use to
     * tell a cache hit from a real lookup.
     */
    private ServerStandIn server;
    private FragmentActivity activity;
    private WebView webView;
    /**
     * The listener appends to this in call order, as msg:, retry: or long: followed by the message
     * or cid, so the index assertions depend on the order in which the overlay reports.
     */
    private final List<String> events = new ArrayList<>();

    /** What the note page does with the overlay's requests. */
    private final VideoDomView.VideoDomListener listener = new VideoDomView.VideoDomListener() {
        // Only a result of 1 reaches the overlay's callback; any other result just records the
        // message, so the overlay gets no data and, as the failure test expects, never builds a
        // video view.
        @Override
        public void onAttachmentLoad(Attachment attachment, VideoDataCallback callback) {
            VideoDataCache.getInstance().getVideoData(attachment).observe(activity, data -> {
                if (data.getResult() == 1) {
                    callback.onVideoData(data);
                } else {
                    events.add("msg:" + data.getMsg());
                }
            });
        }

        @Override
        public void onAttachmentClick(Attachment attachment) {
            // The upload-error tap arrives here, and it is only recorded so the test can see it.
            events.add("retry:" + attachment.getCid());
        }

        @Override
        public void onDomLongClick(AttachmentDom attachmentDom) {
            events.add("long:" + attachmentDom.getCId());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
        // The token cache, the video cache and the cast status are process-wide singletons that
        // outlive a test, so they are reset here; otherwise the query counts and cache hits
        // asserted below would carry over from earlier tests.
        TokenManager.tokenCache.clear();
        VideoDataCache.getInstance().clear();
        ClassCastScreenManager.getInstance().setStatus(0);
        // setup() takes the activity through create, start and resume, so observers bound to its
        // lifecycle are active and receive values.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
    }

    @After
    public void tearDown() {
        // VideoViewHolder keeps the one video view in a static field, so it is destroyed here to
        // stop one test's player from reaching the next.
        VideoViewHolder.destroyVideoView(activity);
        server.stop();
    }

    private String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    /**
     * Type 29 video JSON whose resid is "r-" plus the object id, the same key that storedVideo
     * registers. An empty objectId marks a file that is not uploaded yet. more is spliced as-is
     * inside att_video, so it must start with a comma. Tests expect fileLength 1536000 to show as
     * 1.5MB and videoLength 90 to show as 01:30.
     */
    private static String video(String cid, String objectId, String more) {
        return "{\"cid\":\"" + cid + "\",\"attachmentType\":29,\"att_video\":{\"objectId2\":\"" + objectId
                + "\",\"resid\":\"r-" + objectId + "\",\"isMirror\":1,\"fileTitle\":\"clip " + cid
                + "\",\"fileLength\":1536000,\"videoLength\":90" + more + "}}";
    }

    /** A cloud-disk video attachment, known by its file id only. */
    private static String cloudDisk(String cid, String fileId) {
        // Tests pass the object id that storedVideo registered as the fileId, and expect the
        // lookup to reach the same HD address through the file id.
        return "{\"cid\":\"" + cid + "\",\"attachmentType\":29,\"att_clouddisk\":{\"fileId\":\"" + fileId
                + "\",\"isMirror\":1,\"name\":\"disk " + cid + "\"}}";
    }

    /**
     * The DOM bounds and the AbsoluteLayout params use the same 320x180 box at y, so the overlay's
     * place matches the box it records; tests use y 0 and 200 so that two overlays never overlap.
     */
    private VideoDomView overlay(String json, int y) {
        AttachmentDom dom = new AttachmentDom();
        Attachment attachment = Attachment.getAttachmentFromJson(json);
        dom.setCId(attachment.getCid());
        dom.setAttType(1);
        dom.setAttStr(json);
        dom.setDomBounds(new DOMRect(0, y, 320, 180));
        dom.setAttachment(attachment);
        VideoDomView view = new VideoDomView(activity);
        view.setVideoListener(listener);
        view.setAttachmentDom(dom);
        webView.addView(view, new AbsoluteLayout.LayoutParams(320, 180, 0, y));
        return view;
    }

    /** A stored video whose HD address the media player can open. */
    private String storedVideo(String objectId) {
        String hd = server.cloudMedia.add(puid(), "r-" + objectId, objectId).hd;
        // MediaInfo(60000, 0) gives 60 s of media and no preparation delay, so playback starts as
        // soon as it is asked for; without this the shadow player would not recognise the HD
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hd), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return hd;
    }

    private VideoData resolve(String json) {
        // The one-element array lets the lambda store the value, and idleUntil runs pending work
        // until the observer has fired.
        VideoData[] data = new VideoData[1];
        VideoDataCache.getInstance().getVideoData(Attachment.getAttachmentFromJson(json)).observe(activity, d -> data[0] = d);
        AppHost.idleUntil(() -> data[0] != null);
        return data[0];
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void play(VideoDomView view) {
        view.findViewById(R.id.iv_play).performClick();
        // Playing needs looper work after the click, so this waits until the overlay holds the
        // video view and its player reports playing.
        AppHost.idleUntil(() -> view.videoView != null && view.videoView.player.isPlaying());
    }

    @Test
    public void coverShowsTheVideoAndItsUploadStates() {
        // An empty object id means nothing is uploaded yet, so the cover shows the waiting mark
        // instead of the play button.
        VideoDomView view = overlay(video("c1", "", ""), 0);
        assertEquals("1.5MB", text(view, R.id.tv_size));
        assertEquals("01:30", text(view, com.fanzhou.R.id.tv_duration));
        assertEquals(View.GONE, shown(view, R.id.iv_play));
        assertEquals(View.VISIBLE, shown(view, R.id.upload_waiting));

        // With 30 of 120 bytes sent and the fourth value 1, the progress view replaces the waiting
        // mark and the size reads as sent/total.
        view.setUploadInfo(new UploadInfo("c1", 30, 120, 1, 120));
        assertEquals(View.VISIBLE, shown(view, R.id.upload_progress));
        assertEquals(View.GONE, shown(view, R.id.upload_waiting));
        assertEquals("30B/120B", text(view, R.id.tv_size));

        // The fourth value 0 shows the error state, whose tap is reported as a retry for the cid.
        view.setUploadInfo(new UploadInfo("c1", 30, 120, 0, 120));
        assertEquals(View.VISIBLE, shown(view, R.id.upload_error));
        assertEquals("上传失败！点击重新上传", text(view, R.id.tv_size));
        view.findViewById(R.id.upload_error).performClick();
        assertEquals("retry:c1", events.get(0));

        // 120 of 120 bytes completes the upload: the error state clears, play appears and the size
        // shows only the total.
        view.setUploadInfo(new UploadInfo("c1", 120, 120, 1, 120));
        assertEquals(View.GONE, shown(view, R.id.upload_error));
        assertEquals(View.VISIBLE, shown(view, R.id.iv_play));
        assertEquals("120B", text(view, R.id.tv_size));

        VideoDomView uploaded = overlay(video("c2", "o2", ""), 200);
        // The overlay already has object id o2, so a failing upload info leaves the play button up
        // and shows no error.
        uploaded.setUploadInfo(new UploadInfo("c2", 0, 120, 0, 120));
        assertEquals(View.VISIBLE, shown(uploaded, R.id.iv_play));
        assertEquals(View.GONE, shown(uploaded, R.id.upload_error));
    }

    @Test
    public void playUrlsComeFromTheCloudAndAreKeptAnHour() {
        String hd = storedVideo("o1");
        VideoData data = resolve(video("c1", "o1", ""));
        assertEquals(1, data.getResult());
        assertEquals(hd, data.getHd());
        assertTrue(data.getSd().endsWith("/o1/sd.mp4"));
        // The first resolve costs one query to the server.
        assertEquals(1, server.cloudMedia.queries);

        assertEquals(hd, resolve(video("c1", "o1", "")).getHd());
        // The same attachment a second time is served from the cache, so the count stays at 1.
        assertEquals(1, server.cloudMedia.queries);

        // Moving the entry's time tag back 61 minutes puts it just past the hour, so the next
        // resolve queries again and the count rises to 2.
        VideoDataCache.getInstance().videos.get(0).setTimeTag(System.currentTimeMillis() - 61 * 60 * 1000);
        assertEquals(hd, resolve(video("c1", "o1", "")).getHd());
        assertEquals(2, server.cloudMedia.queries);

        String diskHd = storedVideo("o3");
        // A cloud-disk attachment resolves through its file id to the stored video's HD address.
        assertEquals(diskHd, resolve(cloudDisk("d3", "o3")).getHd());
        assertEquals(storedVideo("o4"), resolve(cloudDisk("d4", "o4")).getHd());

        // o9 was never stored, so the lookup fails with result 0 and the server's message.
        VideoData missing = resolve(video("c9", "o9", ""));
        assertEquals(0, missing.getResult());
        assertEquals("视频不存在", missing.getMsg());
    }

    @Test
    public void aLocalFilePlaysUnlessAScreenCastRuns() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        String local = video("c1", "o1", ",\"file_path\":\"" + file.getAbsolutePath() + "\"");
        String hd = storedVideo("o1");
        assertEquals("file://" + file.getAbsolutePath(), resolve(local).getHd());
        assertEquals(0, server.cloudMedia.queries);

        // While a screen cast runs, the local path is passed over and the cloud address is
        // fetched, which costs the first query.
        ClassCastScreenManager.getInstance().setStatus(1);
        assertEquals(hd, resolve(local).getHd());
        assertEquals(1, server.cloudMedia.queries);
    }

    @Test
    public void playPlaysInlineAndLongPressAndFailureReachTheListener() {
        storedVideo("o1");
        VideoDomView view = overlay(video("c1", "o1", ""), 0);
        play(view);
        // Inline playback hides the cover and places the shared video view inside this overlay's
        // container.
        assertEquals(View.GONE, view.coverView.getVisibility());
        assertSame(view.videoContainer, view.videoView.getParent());

        view.performLongClick();
        assertEquals("long:c1", events.get(0));

        VideoDomView missing = overlay(video("c2", "o2", ""), 200);
        missing.findViewById(R.id.iv_play).performClick();
        // The long press already took index 0, so the failure message is the second event.
        AppHost.idleUntil(() -> events.size() == 2);
        assertEquals("msg:视频不存在", events.get(1));
        assertNull(missing.videoView);
    }

    @Test
    public void whileCastingPlayOpensTheVideoAttachmentScreen() {
        ClassCastScreenManager.getInstance().setStatus(1);
        // o1 is never stored here; while casting, the tap starts the attachment video screen with
        // the attachment as an extra instead of resolving and playing inline.
        VideoDomView view = overlay(video("c1", "o1", ""), 0);
        view.findViewById(R.id.iv_play).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.player.attachment.AttachmentVideo2Activity", intent.getComponent().getClassName());
        assertEquals("c1", ((Attachment) intent.getParcelableExtra("videoAttachment")).getCid());
        assertNull(view.videoView);
    }

    @Test
    public void theOneVideoViewGoesToTheOverlayThatPlays() {
        storedVideo("o1");
        storedVideo("o2");
        VideoDomView first = overlay(video("c1", "o1", ""), 0);
        VideoDomView second = overlay(video("c2", "o2", ""), 200);
        play(first);
        VideoView shared = first.videoView;
        // Playing the second overlay moves the same VideoView into its container and leaves the
        // first overlay without a video view, showing its cover again.
        play(second);
        assertSame(shared, second.videoView);
        assertSame(second.videoContainer, shared.getParent());
        assertNull(first.videoView);
        assertEquals(View.VISIBLE, first.coverView.getVisibility());

        // stopVideo halts the shared player but leaves it attached.
        VideoViewHolder.stopVideo();
        assertFalse(shared.player.isPlaying());

        // Destroying removes the view from its parent, clears the static holder and brings back
        // the last overlay's cover.
        VideoViewHolder.destroyVideoView(activity);
        assertNull(VideoViewHolder.videoView);
        assertNull(shared.getParent());
        assertEquals(View.VISIBLE, second.coverView.getVisibility());
    }

    @Test
    public void theLargeScreenTakesThePlayerAndGivesItBack() {
        storedVideo("o1");
        VideoDomView view = overlay(video("c1", "o1", ""), 0);
        play(view);
        VideoView inline = view.videoView;
        // The full-screen button starts the large screen and marks VideoPlayerHolder as holding
        // the player for it.
        inline.player.getFullscreenButton().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LargeVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(VideoPlayerHolder.initialized);

        ActivityController<LargeVideoActivity> controller = Robolectric.buildActivity(LargeVideoActivity.class, intent).setup();
        // 60 ms of main-looper time lets work posted during setup run before playback is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        LargeVideoActivity large = controller.get();
        assertTrue(large.player.isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, large.getRequestedOrientation());
        // The large screen now owns the player, so the inline stop call does not halt it.
        VideoViewHolder.stopVideo();
        assertTrue(large.player.isPlaying());

        // Pausing and resuming the large screen pause and resume playback with it.
        controller.pause();
        assertFalse(large.player.isPlaying());
        controller.resume();
        assertTrue(large.player.isPlaying());

        // Back finishes the screen; once it is destroyed, the inline view plays again and the
        // holder is emptied.
        large.player.getBackButton().performClick();
        assertTrue(large.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(inline.player.isPlaying());
        assertFalse(VideoPlayerHolder.initialized);
        assertNull(VideoPlayerHolder.getInstance().getPlayer());

        // made again by the system (as after the process died), with no player to take
        LargeVideoActivity again = Robolectric.buildActivity(LargeVideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertNull(again.player);
    }

    @Test
    public void theLargeScreenStaysWhileTheVideoPreparesAndClosesAtItsEnd() {
        // This replaces the info that storedVideo just registered, adding a 500 ms preparation
        // delay to the same 60 s media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(storedVideo("o1")), new ShadowMediaPlayer.MediaInfo(60000, 500));
        VideoDomView view = overlay(video("c1", "o1", ""), 0);
        view.findViewById(R.id.iv_play).performClick();
        // Waits for the playing state rather than isPlaying, because preparation has not finished
        // yet.
        AppHost.idleUntil(() -> view.videoView != null && view.videoView.player.isInPlayingState());
        view.videoView.player.getFullscreenButton().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<LargeVideoActivity> controller = Robolectric.buildActivity(LargeVideoActivity.class, intent).setup();
        // 600 ms passes the 500 ms preparation, so the large screen is playing and has not closed
        // while it waited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(controller.get().player.isPlaying());
        assertFalse(controller.get().isFinishing());

        // Sixty more seconds reach the end of the 60000 ms media; the large screen finishes and
        // the inline overlay shows its cover again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(View.VISIBLE, view.coverView.getVisibility());
    }

    @Test
    public void imageOverlayShowsItsImage() throws Exception {
        File file = File.createTempFile("cover", ".png");
        // An 8x6 PNG is written to disk so that loadImage has a real file to decode.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageDomView image = new ImageDomView(activity);
        image.loadImage(file.getAbsolutePath());
        AppHost.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }
}
