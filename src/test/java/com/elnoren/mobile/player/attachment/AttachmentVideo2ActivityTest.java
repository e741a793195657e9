/*
 * Robolectric tests for AttachmentVideo2Activity. Each test starts a local server through AppHost,
 * signs in, grants storage permission, registers video v1 with four address qualities and sets up
 * the download library's content provider. It then opens the screen with an intent holding an
 * Attachment parsed from JSON and a start position. ShadowMediaPlayer media info decides which
 * addresses can be prepared and how long preparation takes, and the main looper is advanced by
 * hand through idleFor and AppHost.idleUntil. The tests cover playback and the result returned on
 * back, retries, forwarding, saving to the gallery and cloud, frame capture, handing off to a
 * running cast, screen controls and the mobile-network prompt.
 */
package com.elnoren.mobile.player.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.mobile.forward.ForwardHelper;
import app.core.mobile.video.danmaku.DanmakuController;
import app.core.mobile.video.play.VideoPlayerPool;
import app.core.player.danmu.DanmuManager;
import app.util.file.CoverPathHelper;
import app.util.json.GsonHolder;
import app.web.handler.WebHandler;
import app.web.handler.WebHandlerRegistry;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import standin.ServerStandIn;
import standin.Videos;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AttachmentVideo2ActivityTest {

    /**
     * Created in setUp and stopped in tearDown; tests also change its video, folder and save lists
     * directly.
     */
    private ServerStandIn server;
    /**
     * Set by open so a test can drive the lifecycle afterwards, as the rotation test does with
     * pause and resume.
     */
    private ActivityController<AttachmentVideo2Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The quality names here are the same keys that playable and Videos.address use to build
        // each address.
        server.videos.add("v1", "url", "hd", "sd", "md");
        // Robolectric creates content providers only when asked, so the download library's
        // provider is set up by hand before any download.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    /**
     * The bytes written through the first row added to the media provider. (Closing the provider's
     * own file descriptor fails under Robolectric on JDK 17, so the row's file is a stream here.)
     */
    private ByteArrayOutputStream galleryFile(Uri collection) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Writes the app makes to that row's URI land in the returned stream, so tests can compare
        // the saved bytes afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(ContentUris.withAppendedId(collection, 1), file);
        return file;
    }

    /** The media types of the rows in a collection. */
    private String galleryTypes(Uri collection) {
        StringBuilder types = new StringBuilder();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only the MIME type column is read and rows are joined with no separator, so one video
        // row gives "video/mp4" while two would give "video/mp4video/mp4"; equality checks
        // therefore also prove the row count.
        try (Cursor rows = resolver.query(collection, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            while (rows.moveToNext()) {
                types.append(rows.getString(0));
            }
        }
        return types.toString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets a video address play for a minute, after a preparation of delayMs. */
    private static void playable(String quality, int delayMs) {
        // MediaInfo takes the duration (60000 ms) and then the preparation delay; the retry test
        // opens a video without calling this and expects play errors.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Videos.address("v1", quality)),
                new ShadowMediaPlayer.MediaInfo(60000, delayMs));
    }

    /** Starts the screen as the note page does, with an attachment given as its JSON. */
    private AttachmentVideo2Activity open(String attachmentJson, long position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentVideo2Activity.class);
        // The attachment is passed as a parsed object under "videoAttachment", and the start
        // position under "playPosition" in milliseconds.
        intent.putExtra("videoAttachment", GsonHolder.get().fromJson(attachmentJson, Attachment.class));
        intent.putExtra("playPosition", position);
        // setup drives the activity through create, start and resume, so loading and playback
        // begin before this returns.
        controller = Robolectric.buildActivity(AttachmentVideo2Activity.class, intent).setup();
        return controller.get();
    }

    private AttachmentVideo2Activity playing(String attachmentJson) {
        playable("url", 0);
        AttachmentVideo2Activity activity = open(attachmentJson, 0);
        // With no preparation delay, waiting for isPrepared is enough to reach the playing state.
        AppHost.idleUntil(() -> activity.player.isPrepared());
        return activity;
    }

    /**
     * The two constants differ only in the att_noteVideo and att_video keys; neither carries an
     * address, so the screen must load it from the server unless a test inserts a 'url' before
     * 'resid'.
     */
    private static final String NOTE_VIDEO = "{'cid':'c1','att_noteVideo':{'objectId2':'v1','resid':'r1','fileTitle':'第一课','coverUrl':'http://img.example/c.png'}}";
    private static final String VIDEO = "{'cid':'c1','att_video':{'objectId2':'v1','resid':'r1','fileTitle':'第一课','coverUrl':'http://img.example/c.png'}}";

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward, running any task due in that window, such as
        // preparation delays and long-press timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void longPress(AttachmentVideo2Activity activity) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with no up, and a second of looper time passes, so the player
        // treats the touch as a long press and shows optionsPopup.
        activity.player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(1000);
        assertNotNull(activity.optionsPopup);
    }

    private static void awaitToast(String text) {
        // Waits for the latest toast to match; an earlier toast with different text does not
        // satisfy it.
        AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playsTheLoadedAddressesFromThePositionWithDanmakuAndReturnsThePlayTime() throws Exception {
        // Two danmaku items at 1000 and 2000 ms; the last argument differs between them and is
        // what the border check below depends on.
        server.videos.addDanmaku("v1", "好", 1000, "20001");
        server.videos.addDanmaku("v1", "赞", 2000, "20002");
        // A 64 by 36 PNG is written where the cover cache keeps the cover URL, so the thumbnail is
        // filled from that file.
        File cover = new File(CoverPathHelper.getCoverPath("http://img.example/c.png"));
        // the cover cache's folder, whichever test made the app's folder first
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The 500 ms preparation delay keeps the player unprepared while the wait below holds, so
        // the test can see the thumbnail before playback.
        playable("url", 500);
        AttachmentVideo2Activity activity = open(NOTE_VIDEO, 5000);

        AppHost.idleUntil(() -> activity.player.getThumbImageViewLayout().getChildCount() > 0
                && activity.danmakuManager.isPrepared() && activity.videoItem != null);
        assertFalse(activity.player.isPrepared());
        // 600 ms of looper time passes the 500 ms delay, so playback starts and the thumbnail is
        // removed.
        idleFor(600);
        assertTrue(activity.player.isInPlayingState());
        assertEquals(0, activity.player.getThumbImageViewLayout().getChildCount());
        // Opened at 5000 ms, so a position at or past that shows the start position was applied.
        assertTrue(activity.player.getCurrentPositionWhenPlaying() >= 5000);
        // The loaded address list is expected to put the "url" quality first and "sd" second.
        assertEquals(Videos.address("v1", "url"), activity.videoItem.getAddress().getCarityList().get(0).getUrl());
        assertEquals(Videos.address("v1", "sd"), activity.videoItem.getAddress().getCarityList().get(1).getUrl());

        List<Integer> borders = new ArrayList<>();
        for (BaseDanmaku item : ((DanmuManager) field(activity.danmakuManager, "danmuManager")).getItems()) {
            borders.add(item.borderColor);
        }
        // Only the first of the two items gets DanmakuController.OWN_BORDER; the second has border
        // colour 0.
        assertEquals("[" + DanmakuController.OWN_BORDER + ", 0]", borders.toString());

        long position = activity.player.getCurrentPositionWhenPlaying();
        // Back sets RESULT_OK with playTime equal to the position read just before, and the cid
        // from the attachment JSON, "c1".
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(position, result.getLongExtra("playTime", -1));
        assertEquals("c1", result.getStringExtra("cid"));
    }

    @Test
    public void playsAVideoFromTheAddressItCarries() {
        // With the server's videos cleared, playback can only come from the address written into
        // the JSON.
        server.videos.videos.clear();
        AttachmentVideo2Activity activity = playing(VIDEO.replace("'resid'", "'url':'" + Videos.address("v1", "url") + "','resid'"));
        assertTrue(activity.player.isInPlayingState());
        assertEquals(Videos.address("v1", "url"), activity.videoItem.getAddress().getCarityList().get(0).getUrl());
    }

    @Test
    public void aPooledPlayerOfTheAddressItCarriesRetriesAfterAPlayError() throws Exception {
        String direct = VIDEO.replace("'resid'", "'url':'" + Videos.address("v1", "url") + "','resid'");
        // The first screen's player goes into the shared pool, so the second screen opened with
        // the same address reuses it.
        VideoPlayerPool.getInstance().setPlayer(playing(direct).player);
        try {
            AttachmentVideo2Activity activity = open(direct, 0);
            // Error code 1 is MediaPlayer's unknown-error value; one error raises retryCount to 1,
            // and the player prepares again afterwards.
            shadowOf((MediaPlayer) field(activity.player, "mMediaPlayer")).invokeErrorListener(1, 0);
            assertEquals(1, activity.retryCount);
            AppHost.idleUntil(() -> activity.player.isPrepared());
        } finally {
            // The pool is a singleton, so its player is cleared even if an assertion fails,
            // keeping it out of later tests.
            VideoPlayerPool.getInstance().setPlayer(null);
        }
    }

    @Test
    public void aFinishedVideoReturnsItsDuration() {
        AttachmentVideo2Activity activity = playing(VIDEO);
        // 61 seconds passes the 60-second duration, so the player reaches state 6 and the returned
        // playTime is the full 60000 ms.
        idleFor(61000);
        assertEquals(6, activity.player.getCurrentState());
        activity.onBackPressed();
        assertEquals(60000, shadowOf(activity).getResultIntent().getLongExtra("playTime", -1));
    }

    @Test
    public void playErrorsRetryOnSdThreeTimesThenSayTranscoding() {
        // No playable address is registered, so every attempt errors; the count reaches 4 before
        // the toast appears.
        AttachmentVideo2Activity activity = open(VIDEO, 0);
        awaitToast("转码中");
        assertEquals(4, activity.retryCount);
    }

    @Test
    public void forwardsTheNoteVideoAsItsSubAttachment() {
        // The sub-attachment JSON is escaped into a string value so that it stays text inside
        // subObjectJsonString; forwarding must use this att_video and not the att_noteVideo around
        // it.
        String sub = "{\"att_video\":{\"objectId2\":\"v1\",\"coverUrl\":\"http://img.example/c.png\"}}";
        AttachmentVideo2Activity activity = playing(NOTE_VIDEO.replace("'coverUrl'", "'subObjectJsonString':'" + sub.replace("\"", "\\\"") + "','coverUrl'"));
        activity.player.getShareButton().performClick();

        // The share button starts a chooser; the actual send intent is the one stored under
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Videos.address("v1", "url"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(3, send.getIntExtra(ForwardHelper.EXTRA_FORWARD_TYPE, 0));
        ArrayList<Attachment> forwarded = send.getParcelableArrayListExtra(ForwardHelper.EXTRA_ATTACHMENTS);
        assertEquals("v1", forwarded.get(0).getAtt_video().getObjectId2());
    }

    @Test
    public void savesTheDownloadedVideoToTheGallery() throws Exception {
        // The stream is registered before playback so the save's write to the first gallery row
        // lands in it.
        ByteArrayOutputStream saved = galleryFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        AttachmentVideo2Activity activity = playing(VIDEO);
        longPress(activity);
        activity.optionsPopup.getContentView().findViewById(R.id.tv_save_gallery).performClick();

        awaitToast("视频已保存到相册");
        assertEquals("video/mp4", galleryTypes(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        // The saved bytes are what the server serves for the v1 "url" address, and the download
        // path must also hold the file.
        assertEquals("video v1 url", saved.toString("UTF-8"));
        assertTrue(new File(CoverPathHelper.getDownloadPath(Videos.address("v1", "url"))).exists());
    }

    @Test
    public void savesTheAttachmentIntoAPickedCloudFolderOrSaysWhyNot() {
        // One folder, f1, is offered for account 10001, so the first item in the picker is that
        // folder.
        server.cloudSaves.addFolder("10001", "f1", "课程视频");
        AttachmentVideo2Activity activity = playing(VIDEO);
        longPress(activity);
        activity.optionsPopup.getContentView().findViewById(R.id.tv_save_cloud).performClick();
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        awaitToast("已保存到云盘");
        // The stored record is expected to carry the account, the picked folder, the attachment's
        // fileTitle as name and v1 as content.
        assertEquals("{puid=10001, folderId=f1, name=第一课, content=v1}", server.cloudSaves.files.get(0).toString());

        longPress(activity);
        activity.optionsPopup.getContentView().findViewById(R.id.tv_save_cloud).performClick();
        // The first dialog is still the latest, so waiting for non-null would pass at once;
        // waiting for isShowing catches the new one.
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Folders are removed after the picker opens and before an item is chosen, so the save is
        // refused and the missing-folder toast is expected.
        server.cloudSaves.folders.clear();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        awaitToast("文件夹不存在");
    }

    @Test
    public void savesTheCurrentFrameAsAJpeg() {
        ByteArrayOutputStream saved = galleryFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        AttachmentVideo2Activity activity = playing(VIDEO);
        // The retriever is keyed in microseconds, so the current position in milliseconds is
        // multiplied by 1000 to match the frame the button asks for.
        long frameUs = activity.player.getCurrentPositionWhenPlaying() * 1000L;
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(Videos.address("v1", "url")), frameUs,
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        activity.player.getShotScreenButton().performClick();

        awaitToast(activity.getString(R.string.preview_image_save));
        assertEquals("image/jpeg", galleryTypes(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // A JPEG file starts with the bytes FF D8, so byte 1 being 0xd8 shows the frame was saved
        // as JPEG.
        assertEquals((byte) 0xd8, saved.toByteArray()[1]);
    }

    @Test
    public void handsARunningCastTheVideoAndCloses() {
        List<WebLink> opened = new ArrayList<>();
        WebHandlerRegistry before = WebHandlerRegistry.instance;
        // The static registry is swapped for one that records opened links, so the hand-off can be
        // inspected without opening anything.
        WebHandlerRegistry.instance = new WebHandlerRegistry(RuntimeEnvironment.getApplication(), new WebHandler() {
            public String open(Context c, WebLink link) { opened.add(link); return null; }
            public void showPage(Context c, Page page, String url) { }
            public boolean handleUrl(String url, String title) { return false; }
            public boolean shouldOverride(String url, String title, String extra) { return false; }
        });
        // Status 1 is the value the cast manager reports while casting.
        ClassCastScreenManager.getInstance().setStatus(1);
        try {
            AttachmentVideo2Activity activity = open(VIDEO, 0);
            AppHost.idleUntil(activity::isFinishing);
            // The link's post fields carry the server's "hd" address and the attachment's title.
            assertEquals(Videos.address("v1", "hd"), opened.get(0).getPostFields().get("hd"));
            assertEquals("第一课", opened.get(0).getPostFields().get("name"));
        } finally {
            // Both singletons are restored in finally so casting state and the swapped registry do
            // not reach other tests.
            ClassCastScreenManager.getInstance().setStatus(0);
            WebHandlerRegistry.instance = before;
        }
    }

    @Test
    public void chromeLocksRotationTogglesFullScreenAndFollowsTheScreen() throws Exception {
        AttachmentVideo2Activity activity = playing(VIDEO);
        // The lock button is private to the player, so it is read through field.
        View lock = (View) field(activity.player, "mLockScreen");
        lock.performClick();
        // The first click disables orientationUtils and the second enables it again.
        assertFalse(activity.orientationUtils.isEnable());
        lock.performClick();
        assertTrue(activity.orientationUtils.isEnable());

        activity.player.getFullscreenButton().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Back while in full screen only returns to portrait; the screen stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        controller.pause();
        // Pausing moves the player to state 5, and resuming brings it to state 2.
        assertEquals(5, activity.player.getCurrentState());
        controller.resume();
        assertEquals(2, activity.player.getCurrentState());
    }

    /** A field the screen keeps to itself, looked up through the class chain. */
    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField only sees fields declared on one class, so the search climbs from the
        // runtime class through each superclass until a match is found.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    @Test
    public void cancellingTheWifiPromptCloses() {
        // The server's videos are cleared so nothing is loaded or played before the prompt is
        // answered.
        server.videos.videos.clear();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected mobile network, which makes the start
        // button ask first.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AttachmentVideo2Activity activity = open(VIDEO, 0);
        activity.player.getStartButton().performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The close runs through the main looper, so it is drained before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
