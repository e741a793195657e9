/*
 * Drives DownloadTask against a 3 MiB file served by the test server, writing under a JUnit
 * temporary folder. Each test builds a task with task(dir), starts it with an Events listener and
 * lets AppHost idle until the listener reports completion or an error. The tests check that a
 * missing target folder is created, that no .temp file is left once the file has its final name,
 * and that a cancelled run or a leftover half .temp still ends in a whole, byte-identical file.
 */
package cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import cloud.belrafen.download.DownloadTask;
import downloader.core.DownloadCallback;
import standin.Cloud;
import standin.ServerStandIn;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServerStandIn server;
    /**
     * 3 << 20 is 3 × 1,048,576 = 3,145,728 bytes.
     */
    private byte[] bytes = new byte[3 << 20];
    private String url;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Android makes the manifest's providers at start, Robolectric does not.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.elnoren.mobile.com.liulishuo.okdownload");
        // Robolectric's StatFs shadow reports 10000 total, free and available blocks for the temp
        // root, so space queries on that path are non-zero.
        ShadowStatFs.registerStats(tmp.getRoot(), 10000, 10000, 10000);
        // A fixed seed gives the same content on every run, so a failure reproduces.
        new Random(6).nextBytes(bytes);
        Cloud.Item file = server.cloud.add(Cloud.PAN_HOST, "10001", "", "课件.mp4", bytes);
        // The server base comes from the app.server system property; objectid picks the seeded
        // file.
        url = System.getProperty("app.server") + "/download?objectid=" + file.objectId;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keeps only the last value of each event kind; progress and total are overwritten on every
     * callback.
     */
    static class Events implements DownloadCallback.Listener {
        boolean started;
        long progress;
        long total;
        File done;
        String error;

        public void onStart() {
            started = true;
        }

        public void onProgress(long current, long total) {
            progress = current;
            this.total = total;
        }

        public void onComplete(File file) {
            done = file;
        }

        public void onError(String message) {
            error = message;
        }
    }

    /**
     * Every task targets the same URL, folder and file name, so a second task in a test meets any
     * .temp file the first one left.
     */
    private DownloadTask task(File dir) {
        DownloadTask task = new DownloadTask();
        task.setUrl(url);
        task.setSaveDir(dir.getPath());
        task.setFileName("课件.mp4");
        return task;
    }

    @Test
    public void downloadsIntoATempFileInANewFolderAndRenamesIt() throws Exception {
        // cloud/videos does not exist yet, so the task must create both levels.
        File dir = new File(tmp.getRoot(), "cloud/videos");
        Events events = new Events();
        task(dir).download(events);
        AppHost.idleUntil(() -> events.done != null || events.error != null);

        assertNull(events.error);
        assertTrue(events.started);
        assertEquals(new File(dir, "课件.mp4"), events.done);
        assertArrayEquals(bytes, Files.readAllBytes(events.done.toPath()));
        assertFalse(new File(dir, "课件.mp4.temp").exists());
        // total must equal the full 3,145,728-byte size.
        assertEquals(bytes.length, events.total);
    }

    @Test
    public void aCancelledOrPartDownloadEndsWhole() throws Exception {
        File dir = tmp.newFolder("videos");
        // A half-length .temp left in the folder, as a partial earlier download would leave it.
        Files.write(new File(dir, "课件.mp4.temp").toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        Events cancelled = new Events();
        DownloadTask first = task(dir);
        first.download(cancelled);
        first.cancel();
        // The condition is already true, and the cancelled task must not have reported completion.
        AppHost.idleUntil(() -> true);
        assertNull(cancelled.done);

        Events events = new Events();
        // A new task must still yield the full, byte-identical file despite the half file and the
        // cancelled run.
        task(dir).download(events);
        AppHost.idleUntil(() -> events.done != null || events.error != null);
        assertNull(events.error);
        assertArrayEquals(bytes, Files.readAllBytes(events.done.toPath()));
    }
}
