/*
 * Tests GroupListLoader, which hands lists of groups to a callback, and clears GroupManager's
 * shared static instance before each test so that no loaded groups carry over. handed records each
 * hand-off in order, which the assertions index into.
 */
package group.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GroupListLoaderTest {

    /**
     * Provides a signed-in app whose server (app.server) serves the two groups 301 and 302.
     */
    @Rule
    public final AppHost.SignedIn app = new AppHost.SignedIn();
    private final List<List<Group>> handed = new ArrayList<>();

    @Before
    public void setUp() {
        // GroupManager keeps its instance in a static field, so it is reset by reflection.
        ReflectionHelpers.setStaticField(GroupManager.class, "instance", null);
    }

    static List<String> ids(List<Group> groups) {
        List<String> ids = new ArrayList<>();
        for (Group group : groups) {
            ids.add(group.getId());
        }
        return ids;
    }

    @Test
    public void loadsTheGroupsOnceAndHandsThemOn() {
        GroupListLoader loader = new GroupListLoader(handed::add, RuntimeEnvironment.getApplication());
        // start hands on an empty list at once, and the loaded groups once the load finishes.
        loader.start();
        assertTrue(handed.get(0).isEmpty());
        AppHost.idleUntil(() -> handed.size() == 2);
        assertEquals(Arrays.asList("301", "302"), ids(handed.get(1)));
        // A second start triggers no further hand-off.
        loader.start();
        assertEquals(2, handed.size());

        // After removeListener, a new loader gets the already-loaded groups at once, and a reload
        // reaches only the new loader, so handed stays at 2.
        loader.removeListener();
        List<List<Group>> second = new ArrayList<>();
        new GroupListLoader(second::add, RuntimeEnvironment.getApplication()).start();
        assertEquals(Arrays.asList("301", "302"), ids(second.get(0)));
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).loadGroups(RuntimeEnvironment.getApplication(), GroupManager.LoadMode.LOAD);
        AppHost.idleUntil(() -> second.size() == 2);
        assertEquals(2, handed.size());
    }

    @Test
    public void aFailedLoadHandsOnNothingAndIsNotRepeated() throws Exception {
        // With no users on the server the load fails; the loader hands on its first empty list and
        // then one more empty list.
        app.server.accounts.users.clear();
        new GroupListLoader(handed::add, RuntimeEnvironment.getApplication()).start();
        AppHost.idleUntil(() -> handed.size() == 2);
        // The sleep and the extra idle give any retry time to run; the count staying at 2 shows
        // that none happens.
        Thread.sleep(200);
        AppHost.idleUntil(() -> true);
        assertEquals(2, handed.size());
        assertTrue(handed.get(1).isEmpty());
    }
}
