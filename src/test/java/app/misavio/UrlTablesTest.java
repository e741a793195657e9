/*
 * Checks the static URL tables: ServerUrls.configure replaces the service hosts, and GroupUrls
 * derives group and notice addresses from the signed-in account's mirror unit. Both classes keep
 * their state in static fields, so tearDown writes the defaults back after each test.
 */
package app.misavio;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class UrlTablesTest {

    @Rule
    public final AppHost.SignedIn app = new AppHost.SignedIn();

    @After
    public void tearDown() {
        // Empty arguments make configure fall back to the built-in hosts, as the second half of
        // the first test shows; the GroupUrls fields are then reset by hand.
        ServerUrls.configure("", "", "", "", "", "");
        GroupUrls.GROUP_DOMAIN = "learnhub.example";
        GroupUrls.USE_HTTP = true;
    }

    @Test
    public void configureSetsTheHostsAndEmptyRestoresTheDefaults() {
        // The leading true sets SECURE_FLAG to 1; the six-string overload used later leaves it at
        // 0.
        ServerUrls.configure(true, "https://course.school.example", "https://portal.school.example",
                "https://mooc1.school.example", "https://passport.school.example", "https://ptr.school.example", "");
        assertEquals(1, ServerUrls.SECURE_FLAG);
        // Configured hosts get a trailing slash appended.
        assertEquals("https://course.school.example/", ServerUrls.COURSE_HOST);
        assertEquals("https://mooc1.school.example/", ServerUrls.MOOC1_API_HOST);
        // The cookie domain is taken from the configured hosts with the first label removed, so
        // course.school.example gives school.example.
        assertEquals("school.example", ServerUrls.COOKIE_DOMAIN);
        assertEquals("https://passport.school.example/", ServerUrls.PASSPORT_HOST);
        // An empty stat host keeps the default stat host even when the other hosts are configured.
        assertEquals("https://fystat-ans.learnhub.example/", ServerUrls.STAT_HOST);

        // Empty hosts restore the defaults, while the one non-empty stat host is still applied.
        ServerUrls.configure("", "", "", "", "", "https://stat.school.example");
        assertEquals(0, ServerUrls.SECURE_FLAG);
        assertEquals("http://course.portal.learnhub.example/", ServerUrls.COURSE_HOST);
        assertEquals("https://mooc1-api.learnhub.example/", ServerUrls.MOOC1_API_HOST);
        assertEquals("learnhub.example", ServerUrls.COOKIE_DOMAIN);
        assertEquals("https://stat.school.example/", ServerUrls.STAT_HOST);
    }

    @Test
    public void groupUrlsFollowTheAccountsMirror() {
        assertEquals("http://groupyd.learnhub.example/", GroupUrls.getGroupYdUrl());
        assertEquals("", GroupUrls.getMirrorFid());
        assertEquals(ServerUrls.MOOC1_API_HOST, GroupUrls.getCurrentMoocDomain());

        // Of two units, only 1001 has a mirror; signing in again reloads them so GroupUrls can see
        // the new configuration.
        app.server.accounts.user("10001").unitConfigInfos = new Gson().fromJson(
                "[{\"fid\":1002},{\"fid\":1001,\"mirror\":{\"moocDomain\":\"mooc1.mirror.example\"}}]", List.class);
        AppHost.signIn();
        // The mirror fid comes from the unit that carries a mirror entry, not from the first unit
        // in the list.
        assertEquals("1001", GroupUrls.getMirrorFid());
        assertEquals("mooc1.mirror.example", GroupUrls.getMirror().getMoocDomain());
        assertEquals("mooc1.mirror.example", GroupUrls.getCurrentMoocDomain());
        // The group web and notice hosts are built from the mirror's mooc domain by swapping its
        // first label: mooc1.mirror.example becomes groupweb.mirror.example and
        // notice.mirror.example.
        assertEquals("http://groupweb.mirror.example/", GroupUrls.getGroupWebUrl());
        assertEquals("http://notice.mirror.example/", GroupUrls.getNoticeUrl());

        // With USE_HTTP false, the group yd URL is the fixed GROUP_URL and no longer the http
        // host.
        GroupUrls.USE_HTTP = false;
        assertEquals(GroupUrls.GROUP_URL, GroupUrls.getGroupYdUrl());
    }
}
