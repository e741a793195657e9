/*
 * Checks how VideoAttachmentUtil builds video attachments from file and content URIs, reading
 * size, duration, frame size and type. A test content provider supplies the content-URI rows. Each
 * test starts the local server and signs in first, because the attachment carries the account's
 * fid. Oversized or missing files must return null and show a toast.
 */
package app.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import app.main.client.common.AttachmentSource;
import standin.ServerStandIn;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class VideoAttachmentUtilTest {

    private ServerStandIn server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The account must be signed in before the attachment util reads its fid.
        server = AppHost.start();
        AppHost.signIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // withDuration is static and one test turns it off, so it is reset here to keep tests
        // independent.
        Videos.withDuration = true;
    }

    /** A small video file with a 90.5 s duration and a 64x48 first frame, as the picker leaves it. */
    public static File makeVideo(Context context, String name) throws Exception {
        // 20000 zero bytes are enough for the size checks. The duration and frame come from the
        // metadata registered below.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20000]);
        }
        // Metadata is registered against this path, with a duration of 90500 ms and a 64x48 frame
        // at time 1.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "90500");
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return file;
    }

    @Test
    public void buildsUploadAttachmentFromFileUri() throws Exception {
        File file = makeVideo(context, "clip.mp4");

        // A file URI makes the util read name, path and size from the file itself.
        UploadAttachment upload = VideoAttachmentUtil.buildUploadAttachment(context, Uri.fromFile(file), "n1", AttachmentSource.NOTE);

        assertEquals("n1", upload.getId());
        assertEquals(AttachmentSource.NOTE, upload.getFrom());
        assertEquals(0, upload.getIsUploaded());
        assertEquals(29, upload.getAttachment().getAttachmentType());
        AttVideo video = upload.getAttachment().getAtt_video();
        assertEquals("clip.mp4", video.getFileTitle());
        assertEquals(file.getPath(), video.getFile_path());
        assertEquals(20000, video.getFileLength());
        // 90500 ms gives 90 seconds, so the half second is dropped, not rounded up.
        assertEquals(90, video.getVideoLength());
        assertEquals("mp4", video.getType());
        assertEquals(64, video.getVideoWidth());
        assertEquals(48, video.getVideoHeight());
        // The cover frame must be written out as a real file whose path is stored.
        assertTrue(new File(video.getCoverUrl()).isFile());
        assertEquals(1, video.getIsMirror());
        // The fid must match the signed-in account set up in setUp.
        assertEquals(AccountManager.getInstance().getAccount().getFid(), video.getFid());
    }

    /**
     * Answers every query with one row; the duration column is named "duration" or "length"
     * depending on withDuration.
     */
    public static class Videos extends ContentProvider {
        static String path;
        static boolean withDuration = true;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"title", "_data", withDuration ? "duration" : "length", "_size"});
            // The title "picked" differs from the file name, so a passing test shows the title
            // came from the provider row.
            cursor.addRow(new Object[]{"picked", path, 90500, new File(path).length()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contentUriKeepsDurationInSeconds() throws Exception {
        Videos.path = makeVideo(context, "picked.mp4").getPath();
        // Registers the provider under the authority the content URIs below use.
        Robolectric.setupContentProvider(Videos.class, "media.test");

        Attachment attachment = VideoAttachmentUtil.buildAttachment(context, Uri.parse("content://media.test/video/7"));

        assertEquals("picked", attachment.getAtt_video().getFileTitle());
        assertEquals(90, attachment.getAtt_video().getVideoLength());
        assertEquals(Videos.path, attachment.getAtt_video().getFile_path());

        // With no "duration" column, the length must still come out as 90, the same as the file's
        // registered metadata gives. The type must still be "mp4", taken from the path.
        Videos.withDuration = false;
        AttVideo video = VideoAttachmentUtil.buildUploadAttachment(context, Uri.parse("content://media.test/video/7"), "n1", AttachmentSource.NOTE)
                .getAttachment().getAtt_video();
        assertEquals("mp4", video.getType());
        assertEquals(90, video.getVideoLength());
    }

    @Test
    public void refusesLargeOrUnreadableFiles() throws Exception {
        File big = new File(context.getCacheDir(), "big.mp4");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // setLength makes a file one byte over 200 MiB without writing its contents.
            raf.setLength(200L * 1024 * 1024 + 1);
        }
        assertNull(VideoAttachmentUtil.buildUploadAttachment(context, Uri.fromFile(big), "n1", AttachmentSource.NOTE));
        // The toast is posted to the main looper, so it must run before the latest toast can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频文件超过200M", ShadowToast.getTextOfLatestToast());

        // A file that does not exist must be refused as well.
        assertNull(VideoAttachmentUtil.buildAttachment(context, Uri.fromFile(new File(context.getCacheDir(), "gone.mp4"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无效视频文件", ShadowToast.getTextOfLatestToast());
    }
}
