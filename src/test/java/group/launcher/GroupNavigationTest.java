/*
 * Tests GroupNavigation's static helpers, which open group screens from a host activity, by
 * reading each started intent back through Robolectric and comparing parcelable extras through
 * their Gson JSON. setUp resets GroupManager's static instance and loads the signed-in user's two
 * groups, 301 and then 302, as physics and clazz. Some helpers also reorder the manager's group
 * list, so the tests check that order after each call. Other tests check when a request code
 * starts a screen for a result, and how course topic intents carry the course and its classes.
 */
package group.launcher;

import static group.launcher.GroupListLoaderTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import app.main.client.common.AttachmentSource;
import app.util.json.GsonHolder;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GroupNavigationTest {

    /**
     * It shares its simple name with the imported ui TopicListActivity, so it is referred to by
     * its full name.
     */
    private static final Class<?> BRANCH_TOPICS = com.elnoren.mobile.group.branch.TopicListActivity.class;

    @Rule
    public final AppHost.SignedIn app = new AppHost.SignedIn();
    private Activity host;
    private GroupManager manager;
    private Group physics;
    private Group clazz;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(GroupManager.class, "instance", null);
        manager = GroupManager.getInstance(host);
        manager.loadGroups(host, GroupManager.LoadMode.LOAD);
        AppHost.idleUntil(() -> manager.getGroups().size() == 2);
        physics = manager.getGroups().get(0);
        clazz = manager.getGroups().get(1);
    }

    /**
     * Takes the next started intent in order and checks its target screen, so each call must match
     * exactly one start.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Comparing Gson output checks the beans field by field without relying on their equals.
     */
    private static String json(Object bean) {
        return GsonHolder.get().toJson(bean);
    }

    @Test
    public void opensEachScreenWithItsExtrasAndRecordsTheOpen() {
        GroupNavigation.openGroupWebsite(host, physics);
        WebViewerParams page = (WebViewerParams) started(WebAppViewerActivity.class).getSerializableExtra("webViewerParams");
        // The site address carries the group's bbsid with empty folderId and filterId, and the
        // page title is the group name.
        assertEquals("http://groupweb.learnhub.example/pc/topic/topiclist/index?bbsid=bbs301&folderId=&filterId=", page.getUrl());
        assertEquals("物理教研组", page.getTitle());

        GroupNavigation.openGroupList(host, physics);
        assertEquals(json(physics), json(started(GroupListActivity.class).getParcelableExtra("folder")));

        GroupNavigation.openTopicList(host, clazz);
        assertEquals(json(clazz), json(started(TopicListActivity.class).getParcelableExtra("group")));
        // Opening 302's topic list moves it to the front of the manager's list.
        assertEquals(Arrays.asList("302", "301"), ids(manager.getGroups()));

        GroupNavigation.openTopicListById(host, "301", "bbs301", "物理教研组", "m5");
        Intent intent = started(BRANCH_TOPICS);
        assertEquals("301|bbs301|物理教研组|m5", intent.getStringExtra("groupId") + "|" + intent.getStringExtra("bbsId")
                + "|" + intent.getStringExtra("name") + "|" + intent.getStringExtra("validateMsgId"));
        // Opening by id 301 brings 301 back to the front.
        assertEquals(Arrays.asList("301", "302"), ids(manager.getGroups()));

        GroupNavigation.openBranchTopicListById(host, "", "bbs302", "高一(3)班");
        assertEquals("bbs302", started(BRANCH_TOPICS).getStringExtra("bbsId"));
        // An empty group id leaves the order unchanged.
        assertEquals(Arrays.asList("301", "302"), ids(manager.getGroups()));

        GroupNavigation.openTopicFolder(host, "bbs301", 4, "作业", null);
        intent = started(TopicListInFolderActivity.class);
        // The folder screen's group is built from the bbsId alone, and the folder from the id 4
        // and the name.
        assertEquals("bbs301", ((Group) intent.getParcelableExtra("group")).getId());
        assertEquals("{\"id\":4,\"name\":\"作业\"}", json(intent.getParcelableExtra("folder")));

        GroupNavigation.openTopicSearch(host, physics, null, null, null);
        Bundle args = started(TopicSearchActivity.class).getBundleExtra("args");
        assertEquals(json(physics), json(args.getParcelable("groupInfo")));
        // With no ChatCourseInfo, the search arguments carry no source type.
        assertFalse(args.containsKey(AttachmentSource.EXTRA_PARAMS_FROMTYPE));

        GroupNavigation.openTopicSearch(host, physics, null, null, new ChatCourseInfo());
        args = started(TopicSearchActivity.class).getBundleExtra("args");
        // Passing a ChatCourseInfo marks the search as coming from the teacher's main page.
        assertEquals(AttachmentSource.FROM_TYPE_TEACHER_MAIN, args.getInt(AttachmentSource.EXTRA_PARAMS_FROMTYPE));
    }

    @Test
    public void groupResourcesAskForAResultOnlyWithACode() {
        // Request code 0 starts the screen normally and without the resource-count flag.
        GroupNavigation.openGroupResource(host, physics, null, 3, 0);
        assertFalse(started(GroupResourceActivity.class).hasExtra("aboutResourceCount"));
        // A non-zero code starts the screen for a result with that code and sets the flag to 1.
        GroupNavigation.openGroupResource(host, physics, null, 3, 12);
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(12, forResult.requestCode);
        assertEquals(1, forResult.intent.getIntExtra("aboutResourceCount", 0));

        // This variant starts normally even with code 12, and gives the screen a root folder with
        // cfid -1 owned by uid 20001.
        GroupNavigation.openGroupResourceFromActivity(host, "bbs301", "f8", 3, 12);
        Intent intent = started(GroupResourceActivity.class);
        assertFalse(intent.hasExtra("aboutResourceCount"));
        assertEquals("bbs301|f8", intent.getStringExtra("groupId") + "|" + intent.getStringExtra("bbsId"));
        assertEquals("{\"cfid\":-1,\"owner\":\"20001\",\"cataid\":\"100000017\",\"content\":"
                        + "\"{\\\"folderName\\\":\\\"根目录\\\",\\\"uid\\\":\\\"20001\\\",\\\"cfid\\\":-1}\"}",
                json(intent.getParcelableExtra("folder")));
    }

    @Test
    public void courseTopicIntentsCarryTheCourseAndItsClasses() {
        Course course = new Course();
        course.id = "c1";
        course.name = "物理";
        course.fid = "1001";
        Clazz one = new Clazz();
        one.id = "k1";
        one.bbsid = "bbsk1";
        // An empty class list gives null, while a list holding only null gives an empty JSON
        // array.
        assertNull(GroupNavigation.buildClassInfoJson(Collections.emptyList(), course, 2));
        assertEquals("[]", GroupNavigation.buildClassInfoJson(Collections.singletonList(null), null, 2));

        // The null class is skipped; the one real class carries the course id and the role 2 as
        // rule.
        Intent intent = GroupNavigation.createCourseTopicIntent(host, "301", "bbs301", "物理", course, 2, 5,
                Arrays.asList(one, null), new ChapterDiscuss());
        assertEquals(BRANCH_TOPICS.getName(), intent.getComponent().getClassName());
        assertEquals("{\"role\":2,\"classInfos\":\"[{\\\"classId\\\":\\\"k1\\\",\\\"classBbsid\\\":\\\"bbsk1\\\",\\\"courseId\\\":\\\"c1\\\","
                        + "\\\"rule\\\":2}]\",\"courseId\":\"c1\",\"position\":5,\"simpleCourseInfo\":{\"id\":\"c1\",\"name\":\"物理\",\"isMirror\":0}}",
                json(intent.getParcelableExtra("courseGroupInfo")));
        // With a null discuss, the simple variant adds no chapterDiscuss extra.
        assertFalse(GroupNavigation.createCourseTopicIntentSimple(host, "301", "bbs301", "物理", course, 2, 5, null)
                .hasExtra("chapterDiscuss"));
        // The web-source variant passes the source type 7 through as an int extra.
        assertEquals(7, GroupNavigation.createWebSourceTopicIntent(host, "301", "bbs301", "物理", 7).getIntExtra("webSourceType", 0));
    }
}
