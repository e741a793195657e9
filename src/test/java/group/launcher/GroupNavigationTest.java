package group.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.main.client.common.AttachmentSource;
import app.util.json.GsonHolder;
import standin.ServerStandIn;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GroupNavigationTest {

    private ServerStandIn server;
    private Activity host;
    private GroupManager manager;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(GroupManager.class, "instance", null);
        manager = GroupManager.getInstance(host);
        manager.loadGroups(host, GroupManager.LoadMode.LOAD);
        AppHost.idleUntil(() -> manager.getGroups().size() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String json(Object bean) {
        return GsonHolder.get().toJson(bean);
    }

    private List<String> groupIds() {
        String[] ids = new String[manager.getGroups().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = manager.getGroups().get(i).getId();
        }
        return Arrays.asList(ids);
    }

    @Test
    public void opensEachScreenWithItsExtrasAndRecordsTheOpen() {
        Group physics = manager.getGroups().get(0);
        Group clazz = manager.getGroups().get(1);

        GroupNavigation.openGroupWebsite(host, physics);
        WebViewerParams page = (WebViewerParams) started(WebAppViewerActivity.class).getSerializableExtra("webViewerParams");
        assertEquals("http://groupweb.learnhub.example/pc/topic/topiclist/index?bbsid=bbs301&folderId=&filterId=", page.getUrl());
        assertEquals("物理教研组", page.getTitle());
        GroupNavigation.openWebLinkWithParams(host, "bbs9", "7", "2", "讨论");
        page = (WebViewerParams) started(WebAppViewerActivity.class).getSerializableExtra("webViewerParams");
        assertEquals("http://groupweb.learnhub.example/pc/topic/topiclist/index?bbsid=bbs9&folderId=7&filterId=2", page.getUrl());

        GroupNavigation.openGroupList(host, physics);
        assertEquals(json(physics), json(started(GroupListActivity.class).getParcelableExtra("folder")));

        GroupNavigation.openTopicList(host, clazz);
        assertEquals(json(clazz), json(started(TopicListActivity.class).getParcelableExtra("group")));
        assertEquals(Arrays.asList("302", "301"), groupIds());

        GroupNavigation.openTopicListById(host, "301", "bbs301", "物理教研组", "m5");
        Intent intent = started(com.elnoren.mobile.group.branch.TopicListActivity.class);
        assertEquals("301", intent.getStringExtra("groupId"));
        assertEquals("bbs301", intent.getStringExtra("bbsId"));
        assertEquals("物理教研组", intent.getStringExtra("name"));
        assertEquals("m5", intent.getStringExtra("validateMsgId"));
        assertEquals(Arrays.asList("301", "302"), groupIds());

        GroupNavigation.openBranchTopicListById(host, "", "bbs302", "高一(3)班");
        assertEquals("bbs302", started(com.elnoren.mobile.group.branch.TopicListActivity.class).getStringExtra("bbsId"));
        assertEquals(Arrays.asList("301", "302"), groupIds());
        GroupNavigation.openBranchTopicList(host, clazz);
        assertEquals(json(clazz), json(started(com.elnoren.mobile.group.branch.TopicListActivity.class).getParcelableExtra("group")));
        assertEquals(Arrays.asList("302", "301"), groupIds());

        GroupNavigation.openTopicFolder(host, "bbs301", 4, "作业", null);
        intent = started(TopicListInFolderActivity.class);
        assertEquals("bbs301", ((Group) intent.getParcelableExtra("group")).getId());
        assertEquals("{\"id\":4,\"name\":\"作业\"}", json(intent.getParcelableExtra("folder")));
    }

    @Test
    public void topicSearchPacksItsExtrasInArgs() {
        Group group = manager.getGroups().get(0);
        GroupNavigation.openTopicSearch(host, group, null, null, null);
        Bundle args = started(TopicSearchActivity.class).getBundleExtra("args");
        assertEquals(json(group), json(args.getParcelable("groupInfo")));
        assertFalse(args.containsKey(AttachmentSource.EXTRA_PARAMS_FROMTYPE));

        GroupNavigation.openTopicSearch(host, group, null, null, new com.elnoren.mobile.chat.ChatCourseInfo());
        args = started(TopicSearchActivity.class).getBundleExtra("args");
        assertEquals(AttachmentSource.FROM_TYPE_TEACHER_MAIN, args.getInt(AttachmentSource.EXTRA_PARAMS_FROMTYPE));
    }

    @Test
    public void groupResourcesAskForAResultOnlyWithACode() {
        Group group = manager.getGroups().get(0);
        GroupNavigation.openGroupResource(host, group, null, 3, 0);
        Intent intent = started(GroupResourceActivity.class);
        assertEquals(3, intent.getIntExtra("from", 0));
        assertFalse(intent.hasExtra("aboutResourceCount"));

        GroupNavigation.openGroupResource(host, group, null, 3, 12);
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(12, forResult.requestCode);
        assertEquals(1, forResult.intent.getIntExtra("aboutResourceCount", 0));

        GroupNavigation.openGroupResourceFromActivity(host, "bbs301", "f8", 3, 12);
        intent = started(GroupResourceActivity.class);
        assertFalse(intent.hasExtra("aboutResourceCount"));
        assertEquals("bbs301", intent.getStringExtra("groupId"));
        assertEquals("f8", intent.getStringExtra("bbsId"));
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
        Clazz clazz = new Clazz();
        clazz.id = "k1";
        clazz.name = "一班";
        clazz.chatid = "chat1";
        clazz.bbsid = "bbsk1";

        assertNull(GroupNavigation.buildClassInfoJson(Collections.emptyList(), course, 2));
        assertEquals("[]", GroupNavigation.buildClassInfoJson(Collections.singletonList(null), null, 2));

        Intent intent = GroupNavigation.createCourseTopicIntent(host, "301", "bbs301", "物理", course, 2, 5,
                Arrays.asList(clazz, null), new com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss());
        assertEquals(com.elnoren.mobile.group.branch.TopicListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("{\"role\":2,\"classInfos\":\"[{\\\"classId\\\":\\\"k1\\\",\\\"name\\\":\\\"一班\\\",\\\"chatId\\\":\\\"chat1\\\","
                        + "\\\"classBbsid\\\":\\\"bbsk1\\\",\\\"courseId\\\":\\\"c1\\\",\\\"rule\\\":2}]\",\"courseId\":\"c1\","
                        + "\"position\":5,\"simpleCourseInfo\":{\"id\":\"c1\",\"name\":\"物理\",\"isMirror\":0}}",
                json(intent.getParcelableExtra("courseGroupInfo")));
        assertEquals("{}", json(intent.getParcelableExtra("chapterDiscuss")));
        assertFalse(GroupNavigation.createCourseTopicIntentSimple(host, "301", "bbs301", "物理", course, 2, 5, null)
                .hasExtra("chapterDiscuss"));

        assertEquals(7, GroupNavigation.createWebSourceTopicIntent(host, "301", "bbs301", "物理", 7).getIntExtra("webSourceType", 0));
        assertEquals("bbs301", GroupNavigation.createTopicListIntentById(host, "301", "bbs301", "物理").getStringExtra("bbsId"));
    }
}
