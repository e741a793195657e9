package app.attachment.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVideo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.attachment.VideoAttachmentUtil;
import app.attachment.VideoAttachmentUtilTest;
import app.core.mobile.upload.UploadListener;
import app.main.client.common.AttachmentSource;
import app.main.client.note.NoteCacheManager;
import app.main.client.note.event.UploadStatusEvent;
import app.main.client.note.store.NoteStore;
import note.store.LocalNoteStore;
import standin.ServerStandIn;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadManagerTest implements UploadListener {

    /**
     * Started fresh by setUp for each test and stopped in tearDown; its uploads field records
     * every file and note the manager sends.
     */
    private ServerStandIn server;
    private Context context;
    private VideoUploadManager manager;
    /**
     * Listener callback names in the order they arrived, so a test can assert a sequence such as
     * "[start, skip]".
     */
    private final List<String> heard = new ArrayList<>();
    private final List<UploadStatusEvent> events = new ArrayList<>();
    /**
     * Percentage of the most recent onProgress call, for example 100 once the last chunk has been
     * reported.
     */
    private int lastProgress;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
        context = RuntimeEnvironment.getApplication();
        // The queues, listener list and compressing flag are static, so anything left over from a
        // previous test would leak into this one unless it is cleared here.
        VideoUploadManager.uploadQueue.clear();
        VideoUploadManager.compressQueue.clear();
        VideoUploadManager.listeners.clear();
        // queueKeepsOneEntryPerVideoAndCancelEmptiesIt sets this to true, so it is reset before
        // every test.
        VideoUploadManager.compressing = false;
        // The listener list was cleared above, so only this test instance receives callbacks.
        manager = VideoUploadManager.getInstance(context);
        manager.addListener(this);
        // Delivers UploadStatusEvent posts to onStatus; tearDown unregisters it so the next test
        // instance starts with an empty events list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Builds an upload for a freshly generated video under the given note id and source, and gives
     * it the cid "att-" plus the file name, so picking the same name twice yields two uploads with
     * the same cid.
     */
    private UploadAttachment pick(String name, String id, int from) throws Exception {
        File file = VideoAttachmentUtilTest.makeVideo(context, name);
        UploadAttachment upload = VideoAttachmentUtil.buildUploadAttachment(context, Uri.fromFile(file), id, from);
        upload.getAttachment().setCid("att-" + name);
        return upload;
    }

    /** A stored note holding the picked video as its local file. */
    private Note noteWith(String cid, Attachment attachment) {
        Note note = new Note();
        note.setCid(cid);
        ArrayList<Attachment> list = new ArrayList<>();
        // Stores a JSON round-trip copy, so the note in the store and the attachment handed to the
        // manager are separate objects, and the assertions on the stored note show that the
        // manager wrote its results into the store.
        list.add(GsonCopy.copy(attachment));
        note.setAttachment(list);
        EditorData editorData = new EditorData();
        editorData.setId("ed-" + cid);
        note.setEditorData(editorData);
        return note;
    }

    @Test
    public void uploadsCoverAndVideoAndWritesIdsIntoServerNote() throws Exception {
        UploadAttachment upload = pick("a.mp4", "n1", AttachmentSource.NOTE);
        Attachment attachment = upload.getAttachment();
        NoteStore.getInstance(context).saveNote(noteWith("n1", attachment));
        File cache = NoteCacheManager.getInstance(context).getCacheDir("n1");
        // mkdirs returns false if the directory already existed, so this also proves that the idle
        // condition below starts from a freshly created directory.
        assertTrue(cache.mkdirs());

        manager.queueAttachment(attachment, "n1", AttachmentSource.NOTE);
        // The removal of the note's cache directory is used as the signal that the whole upload
        // and note update has finished.
        AppHost.idleUntil(() -> !cache.exists());

        AttVideo stored = NoteStore.getInstance(context).getNote("n1").getAttachment().get(0).getAtt_video();
        assertEquals(2, server.uploads.files.size());
        Object[] files = server.uploads.files.values().toArray();
        assertEquals("0", ((standin.Uploads.StoredFile) files[0]).type);
        assertEquals("1", ((standin.Uploads.StoredFile) files[1]).type);
        assertEquals("obj2", stored.getObjectId2());
        assertEquals("res2", stored.getResid());
        assertEquals("obj1", stored.getCoverUrl());
        assertEquals(90, stored.getVideoLength());
        assertNull(stored.getFile_path());
        assertEquals("obj2", NoteStore.getInstance(context).getNote("n1").getEditorData().getAttachment().get(0).getAtt_video().getObjectId2());
        assertEquals("start", heard.get(0));
        assertEquals(100, lastProgress);
        // Status 1 means finished for this attachment; countPending counts the entries still
        // queued.
        assertEquals(1, manager.getUploadStatus(attachment, AttachmentSource.NOTE, "n1"));
        assertEquals(0, manager.countPending());
    }

    @Test
    public void twoVideosInsertedIntoOneNoteEachUploadTheirOwnBytesAndKeepTheirIds() throws Exception {
        UploadAttachment first = pick("i.mp4", "n9", AttachmentSource.NOTE);
        UploadAttachment second = pick("j.mp4", "n9", AttachmentSource.NOTE);
        // Overwrites the second video with 30000 zero bytes so its size differs from the first,
        // which lets the size assertion tell the two uploads apart.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(second.getAttachment().getAtt_video().getFile_path())) {
            out.write(new byte[30000]);
        }
        Note note = noteWith("n9", first.getAttachment());
        note.getAttachment().add(GsonCopy.copy(second.getAttachment()));
        NoteStore.getInstance(context).saveNote(note);

        manager.queueAttachment(first.getAttachment(), "n9", AttachmentSource.NOTE);
        manager.queueAttachment(second.getAttachment(), "n9", AttachmentSource.NOTE);
        // Waits until every attachment in note n9 has an objectId2, which means both uploads have
        // been written back.
        AppHost.idleUntil(() -> NoteStore.getInstance(context).getNote("n9").getAttachment().stream()
                .noneMatch(a -> android.text.TextUtils.isEmpty(a.getAtt_video().getObjectId2())));

        // Only the video files (type "1") are compared: sorted sizes of 20000 and 30000 show that
        // each video sent its own bytes and not the other one's twice.
        assertEquals("[20000, 30000]", server.uploads.files.values().stream().filter(f -> "1".equals(f.type))
                .map(f -> f.size).sorted().collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void localNoteIsSyncedAndListenersHearSuccess() throws Exception {
        UploadAttachment upload = pick("b.mp4", "local1", AttachmentSource.LOCAL_NOTE);
        LocalNoteStore.getInstance(context).saveNote(noteWith("local1", upload.getAttachment()));

        // uploadAttachment takes the UploadAttachment itself, unlike queueAttachment, which is
        // given the attachment, note id and source.
        manager.uploadAttachment(upload);
        AppHost.idleUntil(() -> heard.contains("success"));

        assertEquals("obj2", LocalNoteStore.getInstance(context).getNote("local1").getAttachment().get(0).getAtt_video().getObjectId2());
        // A local note is also pushed to the server, which can happen after the success callback,
        // so this waits a second time.
        AppHost.idleUntil(() -> server.uploads.notes.containsKey("local1"));
        assertNull(upload.getAttachment().getAtt_video().getFile_path());
        // A finished upload is removed from the shared queue.
        assertFalse(VideoUploadManager.uploadQueue.contains(upload));
    }

    @Test
    public void videoWithoutStoredNoteOrIdIsAppliedDirectly() throws Exception {
        UploadAttachment unstored = pick("c.mp4", "nowhere", AttachmentSource.NOTE);
        // A null note id, like an id with no stored note, leads the manager to write the ids
        // straight onto the attachment object it was given.
        UploadAttachment noId = pick("d.mp4", null, AttachmentSource.NOTE);

        // Both uploads are queued, and the test waits until the queue is empty, then counts two
        // success callbacks.
        manager.uploadAttachment(unstored);
        manager.uploadAttachment(noId);
        AppHost.idleUntil(() -> VideoUploadManager.uploadQueue.isEmpty());

        assertEquals(2, heard.stream().filter("success"::equals).count());
        assertTrue(unstored.getAttachment().getAtt_video().getObjectId2().startsWith("obj"));
        assertTrue(noId.getAttachment().getAtt_video().getObjectId2().startsWith("obj"));
    }

    @Test
    public void coverWithoutIdStillUploadsVideo() throws Exception {
        // Any request body containing image/jpeg, which is the cover, is answered with result
        // false; all other uploads receive object id v9.
        server.route("disk.service.example", "/upload", request -> request.body.contains("image/jpeg")
                ? "{\"result\":false}" : "{\"result\":true,\"data\":{\"objectId\":\"v9\",\"resid\":\"r9\"}}");
        UploadAttachment upload = pick("e.mp4", null, AttachmentSource.NOTE);

        manager.uploadAttachment(upload);
        AppHost.idleUntil(() -> heard.contains("success"));

        assertEquals("v9", upload.getAttachment().getAtt_video().getObjectId2());
        // A failed cover leaves the cover URL empty while the video ids are still written.
        assertEquals("", upload.getAttachment().getAtt_video().getCoverUrl());
    }

    @Test
    public void refusedUploadMarksStateAndPostsEvent() throws Exception {
        UploadAttachment upload = pick("f.mp4", "n6", AttachmentSource.NOTE);
        // Opening and closing a FileOutputStream truncates the video to zero bytes, which leads
        // the upload to fail.
        new java.io.FileOutputStream(upload.getAttachment().getAtt_video().getFile_path()).close();

        manager.uploadAttachment(upload);
        AppHost.idleUntil(() -> heard.contains("fail"));

        // A failure is recorded in UploadStateStore with status 2 under the note id, and the same
        // id and status are posted on the EventBus.
        assertEquals(Integer.valueOf(2), UploadStateStore.getInstance().getStatus("n6"));
        assertEquals("n6", events.get(0).getId());
        assertEquals(2, events.get(0).getStatus());
        // isUploaded is set to 1 even after a failure, so it marks that the attempt has ended
        // rather than that it succeeded.
        assertEquals(1, upload.getIsUploaded());
    }

    @Test
    public void missingLocalFileIsSkippedAndMarkedInLocalNote() throws Exception {
        UploadAttachment upload = pick("g.mp4", "local7", AttachmentSource.LOCAL_NOTE);
        LocalNoteStore.getInstance(context).saveNote(noteWith("local7", upload.getAttachment()));
        // Points the compressed path at a file that does not exist in the cache directory.
        upload.getAttachment().getAtt_video().setCompressPath(new File(context.getCacheDir(), "gone.mp4").getPath());

        // Calls the static entry point directly, skipping the queue.
        VideoUploadManager.startUpload(upload, 1);
        AppHost.idleUntil(() -> server.uploads.notes.containsKey("local7"));

        // A missing file produces start followed by skip, with no success or fail callback, and
        // the note is still synced to the server.
        assertEquals("[start, skip]", heard.toString());
        assertEquals(2, LocalNoteStore.getInstance(context).getNote("local7").getAttachment().get(0).getAtt_video().getStatus());
    }

    @Test
    public void queueKeepsOneEntryPerVideoAndCancelEmptiesIt() throws Exception {
        UploadAttachment first = pick("h.mp4", "n8", AttachmentSource.NOTE);
        // Same file name and note, so this is a second UploadAttachment for the same video, with
        // the same cid.
        UploadAttachment again = pick("h.mp4", "n8", AttachmentSource.NOTE);
        // While compressing is true, queued videos stay in the compress queue and none of them
        // starts uploading.
        VideoUploadManager.compressing = true;

        manager.uploadAttachment(first);
        manager.uploadAttachment(again);
        ArrayList<UploadAttachment> batch = new ArrayList<>();
        batch.add(again);
        // uploadAttachments removes the entries that are already queued from the batch passed in,
        // so the batch ends up empty.
        manager.uploadAttachments(batch);

        assertEquals(1, VideoUploadManager.uploadQueue.size());
        assertEquals(1, VideoUploadManager.compressQueue.size());
        assertTrue(batch.isEmpty());
        // Status 0 means queued but not finished; after cancelUploads the video is unknown to the
        // manager and reports -1.
        assertEquals(0, manager.getUploadStatus(first.getAttachment(), AttachmentSource.NOTE, "n8"));
        assertEquals(1, manager.countPending());
        manager.cancelUploads();
        assertEquals(0, manager.countPending());
        assertEquals(-1, manager.getUploadStatus(first.getAttachment(), AttachmentSource.NOTE, "n8"));
    }

    @Subscribe
    public void onStatus(UploadStatusEvent event) {
        events.add(event);
    }

    @Override
    public void onStart(UploadAttachment attachment) {
        heard.add("start");
    }

    @Override
    public void onSkip(UploadAttachment attachment) {
        heard.add("skip");
    }

    @Override
    public void onSuccess(UploadAttachment attachment) {
        heard.add("success");
    }

    @Override
    public void onFail(UploadAttachment attachment) {
        heard.add("fail");
    }

    @Override
    public void onProgress(UploadAttachment attachment, int progress, int max) {
        // Integer percentage: progress 50 of max 200 gives 50*100/200 = 25; a max of 0 would throw
        // ArithmeticException.
        lastProgress = progress * 100 / max;
    }

    /**
     * Copies an attachment by serialising it to JSON with the app's shared Gson and parsing it
     * back.
     */
    static class GsonCopy {
        static Attachment copy(Attachment attachment) {
            return app.util.json.GsonHolder.get().fromJson(app.util.json.GsonHolder.toJson(attachment), Attachment.class);
        }
    }
}
