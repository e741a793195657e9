/*
 * Checks the cloud disk client end to end against the test server that AppHost starts before each
 * test and stops after it: token caching across login and logout, folder listing on the pan host
 * and on a mirror, the mirror cookie check, file info, zipping, sharing, CRC lookup and URL
 * building. Each async call returns LiveData, which await observes and drives until a finished
 * ApiResource arrives. Tests seed folders and files through server.cloud first and then compare
 * the client's results with what the server recorded.
 */
package cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.mirror.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.Mirror;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

import app.base.common.net.ApiResource;
import cloud.belrafen.auth.CloudApiUrls;
import cloud.belrafen.auth.TokenManager;
import cloud.belrafen.service.CloudDiskService;
import cloud.belrafen.service.CloudListService;
import cloud.evvelor.ApiConfig;
import standin.Cloud;
import standin.ServerStandIn;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {

    /**
     * Started fresh for each test; its cloud field holds the folders, tokens, mirror fids and
     * shares that tests seed and inspect.
     */
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
    }

    @After
    public void tearDown() {
        // ApiConfig.panUrl is a static field that theMirrorCookieCheckRunsFirstAndEveryHalfHour
        // points at the mirror, so it is reset here or later tests in the same JVM would send
        // listings to the mirror host.
        ApiConfig.panUrl = ApiConfig.BASE_URL;
        server.stop();
    }

    /**
     * Keeps the latest emitted value and lets AppHost.idleUntil run pending work until that value
     * reports isFinished, so loading states are skipped and the first finished result, success or
     * error, is returned.
     */
    static <T> ApiResource<T> await(LiveData<ApiResource<T>> live) {
        AtomicReference<ApiResource<T>> last = new AtomicReference<>();
        live.observeForever(last::set);
        AppHost.idleUntil(() -> last.get() != null && last.get().isFinished());
        return last.get();
    }

    /**
     * Expects a successful listing, because listing.data must be non-null; names keep the order
     * the server returned.
     */
    private static List<String> names(ApiResource<CloudListResponse> listing) {
        List<String> names = new ArrayList<>();
        for (CloudDiskFile1 file : listing.data.getData()) {
            names.add(file.getName());
        }
        return names;
    }

    @Test
    public void tokensAreCachedPerTypeAndFidRefetchedOnLoginDroppedOnLogout() {
        TokenManager tokens = TokenManager.getInstance();
        // The first getToken fetches a token the server records; the second must return the same
        // string without asking again, so the server's token set stays at one.
        String token = tokens.getToken();
        assertTrue(server.cloud.tokens.contains(token));
        assertEquals(token, tokens.getToken());
        assertEquals(1, server.cloud.tokens.size());
        // The cache is keyed by fid and token type, here the signed-in fid 1001 and type 0.
        assertEquals(token, tokens.getCachedToken("1001", 0));
        // Type 1 must miss the type-0 entry and fetch a different token; the finally restores type
        // 0 so a failed assertion does not leave the singleton on type 1 for later tests.
        tokens.setTokenType(1);
        try {
            assertNotEquals(token, tokens.getToken());
        } finally {
            tokens.setTokenType(0);
        }

        // Logout must drop the cached token, and signing in again must fetch a new token the
        // server issued instead of reusing the old one.
        AccountManager.getInstance().logout();
        assertNull(tokens.getCachedToken("1001", 0));
        AppHost.signIn();
        String again = tokens.getCachedToken("1001", 0);
        assertTrue(server.cloud.tokens.contains(again));
        assertNotEquals(token, again);
    }

    @Test
    public void listsTheFoldersOnThePanHostAndOnAUnitsMirror() {
        // Seeds two folders for puid 10001 (one nested), one for user 10002 and one on
        // mirror.example, so each listing shows filtering by host, owner and parent resid.
        Cloud.Item course = server.cloud.add(Cloud.PAN_HOST, "10001", "", "课程资料", null);
        server.cloud.add(Cloud.PAN_HOST, "10001", course.resid, "第一章", null);
        server.cloud.add(Cloud.PAN_HOST, "10002", "", "别人的", null);
        server.cloud.add("mirror.example", "10001", "", "镜像资料", null);

        // An empty resid lists the root: only the user's own top-level pan folder, not the nested
        // chapter, the other user's folder or the mirror folder.
        assertEquals(java.util.Collections.singletonList("课程资料"), names(await(CloudListService.getInstance().getList(""))));
        assertEquals(java.util.Collections.singletonList("第一章"), names(await(CloudListService.getInstance().getList(course.resid))));
        // Unit fid 2002 flagged as a mirror with panDomain mirror.example; getMirrorList must go
        // to that domain and so see only the mirror folder.
        final Mirror mirror = new Gson().fromJson("{\"panDomain\":\"mirror.example\"}", Mirror.class);
        MirrorConfig config = new MirrorConfig() {
            public String getFid() {
                return "2002";
            }

            public int getIsMirror() {
                return 1;
            }

            public Mirror getMirrorConfig() {
                return mirror;
            }
        };
        assertEquals(java.util.Collections.singletonList("镜像资料"), names(await(CloudListService.getInstance().getMirrorList("", config))));
    }

    @Test
    public void aRequestWithoutATokenIsRefused() {
        AccountManager.getInstance().logout();
        // With no account and an empty fid, the listing ends as an error carrying code 401.
        TokenManager.getInstance().setFid("");
        ApiResource<CloudListResponse> listing = await(CloudListService.getInstance().getList(""));
        assertTrue(listing.isError());
        assertEquals(401, listing.code);
    }

    @Test
    public void theMirrorCookieCheckRunsFirstAndEveryHalfHour() {
        // The account lists unit 2002 with the mirror domain plus its own unit 1001; panUrl then
        // sends listings to the mirror.
        AccountManager.getInstance().setAccount(new Gson().fromJson("{\"puid\":\"10001\",\"fid\":\"1001\","
                + "\"unitConfigInfos\":[{\"fid\":2002,\"mirror\":{\"panDomain\":\"mirror.example\"}},{\"fid\":1001}]}", Account.class));
        ApiConfig.panUrl = "https://mirror.example/";
        server.cloud.add("mirror.example", "10001", "", "镜像资料", null);

        // Before the server accepts fid 2002 as a mirror unit, the listing fails with the message
        // 获取token失败.
        ApiResource<CloudListResponse> refused = await(CloudListService.getInstance().getList(""));
        assertEquals("获取token失败", refused.error.getMessage());

        server.cloud.mirrorFids.add("2002");
        assertEquals(1, names(await(CloudListService.getInstance().getList(""))).size());
        // Clearing the mirror set after a passed check still lets the next listing succeed, so the
        // check is not repeated on every call.
        server.cloud.mirrorFids.clear();
        assertEquals(1, names(await(CloudListService.getInstance().getList(""))).size());
    }

    @Test
    public void fileInfoZipShareLinkAndCrc() {
        // UTF-8 bytes are the stored content, so length and CRC are compared on exactly what the
        // server holds.
        byte[] bytes = "第一章 讲义".getBytes(StandardCharsets.UTF_8);
        Cloud.Item folder = server.cloud.add(Cloud.PAN_HOST, "10001", "", "课程资料", null);
        Cloud.Item file = server.cloud.add(Cloud.PAN_HOST, "10001", folder.resid, "讲义.txt", bytes);
        CloudDiskService disk = CloudDiskService.getInstance();

        // The download URL is the server base plus objectid; an unknown id gives a finished result
        // whose data is null.
        CloudObject object = await(disk.getCloudObject(file.objectId, "0", 0)).data;
        assertEquals("讲义.txt", object.getFilename());
        assertEquals(bytes.length, object.getLength());
        assertEquals("https://disk.service.example/download?objectid=" + file.objectId, object.getDownload());
        assertNull(await(disk.getCloudObject("missing", "0", 1)).data);

        // Zipping under the name 资料包 must produce 资料包.zip, which then shows in the root listing.
        assertEquals("资料包.zip", await(disk.getCloudZip("资料包", file.resid, "1", null, true)).data.getData().getName());
        assertTrue(names(await(CloudListService.getInstance().getList(""))).contains("资料包.zip"));

        // The assertion below expects the first root entry to be the seeded folder; the link's
        // last path segment is the share key the server maps back to its resid.
        CloudDiskFile1 shared = await(CloudListService.getInstance().getList("")).data.getData().get(0);
        String link = await(disk.shareFolder(shared)).data.getData();
        assertTrue(link.startsWith("https://disk.service.example/share/"));
        assertEquals(folder.resid, server.cloud.shares.get(link.substring(link.lastIndexOf('/') + 1)));

        // Long.toHexString gives lowercase hex without leading zeros, so the client must format
        // the CRC-32 the same way.
        CRC32 crc = new CRC32();
        crc.update(bytes);
        assertEquals(Long.toHexString(crc.getValue()), await(disk.getFileCrc(file.resid)).data.getData());
    }

    @Test
    public void urlsAreBuiltOnTheBaseUrl() {
        // Expected strings are compared exactly, including the && in sortedFilesUrl and the ?& on
        // the files host in statusUrl, so any change to parameter order or separators fails here.
        assertEquals("https://disk.service.example/api/searchByName?puid=1&kw=讲义&size=20&page=2&fldid=9&showCollect=1",
                CloudApiUrls.searchByNameUrl("1", "讲义", 20, 2, "9", 1));
        assertEquals("https://disk.service.example/api/share/searchByName?puid=1&kw=a&shareid=s&size=20&page=1&fldid=9&showCollect=0",
                CloudApiUrls.shareSearchByNameUrl("1", "a", "s", 20, 1, "9", 0));
        assertEquals("https://disk.service.example/api/sarepan/search?puid=1&kw=a&size=5&page=1&fid=7&showCollect=1",
                CloudApiUrls.sarepanSearchUrl("1", "a", 5, 1, "7"));
        assertEquals("https://disk.service.example/external/m/file/obj1", CloudApiUrls.externalFileUrl("obj1"));
        assertEquals("https://disk.service.example/api/sortedfiles?puid=1&type=video&size=5&&page=1",
                CloudApiUrls.sortedFilesUrl("1", "video", 5, 1));
        assertEquals("https://disk.service.example/api/sarepan/sortedfiles?puid=1&type=video&size=5&page=1&fid=7",
                CloudApiUrls.sarepanSortedFilesUrl("1", "video", 5, 1, "7"));
        assertEquals("http://files.example/status?&d=1", CloudApiUrls.statusUrl("1"));
    }
}
