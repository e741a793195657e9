/*
 * Static helpers that open group, topic, resource and search screens or web pages for a group. The
 * `open*` methods start the target activity at once. The `create*` methods return the same kind of
 * `Intent` for the caller to start. Several topic-list openers also report the group id to
 * `GroupManager.onGroupOpened` after starting the screen. Course variants attach a
 * `CourseGroupInfo` whose class list is serialized to JSON by `buildClassInfoJson`.
 */
package group.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;

import app.web.handler.WebHandlerRegistry;
import app.main.client.common.AttachmentSource;
import app.url.ApiUrls;
import app.util.json.GsonHolder;
import base.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 只管打开
 */
public class GroupNavigation {

    public static void openWebLink(Context context, String bbsid, String name) {
        // The `fID` and `filterID` are passed as empty strings, so the page URL is built from
        // `bbsid` alone.
        openWebLinkWithParams(context, bbsid, "", "", name);
    }

    public static void openWebLinkWithParams(Context context, String bbsid, String fID, String filterID, String name) {
        WebLink link = new WebLink();
        // The URL comes from `ApiUrls` using the group `bbsid` and the optional `fID` and
        // `filterID`. The page opens through whichever handler is registered in
        // `WebHandlerRegistry`.
        link.setUrl(ApiUrls.buildTopicsPageUrl(bbsid, fID, filterID));
        link.setTitle(name);
        WebHandlerRegistry.getInstance().getHandler().open(context, link);
    }

    public static void openGroupList(Context context, Group group) {
        Bundle bundle = new Bundle();
        // The `Group` is stored under the key "folder", so the receiving screen must read it with
        // that key.
        bundle.putParcelable("folder", group);
        Intent intent = new android.content.Intent(context, GroupListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openGroupWebsite(Context context, Group group) {
        WebLink link = new WebLink();
        // Same result as `openWebLink(context, group.getBbsid(), group.getName())`.
        link.setUrl(ApiUrls.buildTopicsPageUrl(group.getBbsid(), "", ""));
        link.setTitle(group.getName());
        WebHandlerRegistry.getInstance().getHandler().open(context, link);
    }

    public static void openTopicList(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new android.content.Intent(context, TopicListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // Runs after `startActivity` and reads `group.getId()`, so `group` must be non-null.
        GroupManager.getInstance(context).onGroupOpened(group.getId());
    }

    public static void openTopicListById(Context context, String id, String bbsid, String name, String mid) {
        // Targets the `TopicListActivity` in the `branch` package, not the imported one used by
        // `openTopicList`; `mid` is passed as "validateMsgId".
        Intent intent = new Intent(context, com.elnoren.mobile.group.branch.TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", id);
        bundle.putString("bbsId", bbsid);
        bundle.putString("name", name);
        bundle.putString("validateMsgId", mid);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // The open is recorded only for a non-empty id, so callers that know only the `bbsid` skip
        // the `GroupManager` update.
        if (!StringUtils2.isEmpty(id)) {
            GroupManager.getInstance(context).onGroupOpened(id);
        }
    }

    /**
     * Same extras as `openTopicList`, but it opens the `branch` topic list screen.
     */
    public static void openBranchTopicList(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new android.content.Intent(context, com.elnoren.mobile.group.branch.TopicListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        GroupManager.getInstance(context).onGroupOpened(group.getId());
    }

    public static void openBranchTopicListById(Context context, String id, String bbsid, String name) {
        Intent intent = new Intent(context, com.elnoren.mobile.group.branch.TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", id);
        bundle.putString("bbsId", bbsid);
        bundle.putString("name", name);
        intent.putExtras(bundle);
        context.startActivity(intent);
        if (!StringUtils2.isEmpty(id)) {
            GroupManager.getInstance(context).onGroupOpened(id);
        }
    }

    /**
     * The `create*` methods build the same extras as the `open*` methods but neither start the
     * activity nor call `onGroupOpened`.
     */
    public static Intent createTopicListIntent(Context context , Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new android.content.Intent(context, com.elnoren.mobile.group.branch.TopicListActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createTopicListIntentById(Context context, String id, String bbsid, String name) {
        Intent intent = new Intent(context, com.elnoren.mobile.group.branch.TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", id);
        bundle.putString("bbsId", bbsid);
        bundle.putString("name", name);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createWebSourceTopicIntent(Context context, String id, String bbsid, String name,
                                                    int webSourceType) {
        Intent intent = new Intent(context, com.elnoren.mobile.group.branch.TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", id);
        bundle.putString("bbsId", bbsid);
        bundle.putString("name", name);
        // The only difference from `createTopicListIntentById` is this extra `webSourceType`
        // value.
        bundle.putInt("webSourceType", webSourceType);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createCourseTopicIntent(Context context, String id, String bbsid, String name, Course course,
                                                 int rule, int position, List<Clazz> clazzList, ChapterDiscuss chapterDiscuss) {
        Intent intent = new Intent(context, com.elnoren.mobile.group.branch.TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", id);
        bundle.putString("bbsId", bbsid);
        bundle.putString("name", name);
        // Returns null when `clazzList` is null or empty, so `classInfos` may be null.
        String classInfo = buildClassInfoJson(clazzList, course, rule);
        CourseGroupInfo courseGroupInfo = new CourseGroupInfo();
        courseGroupInfo.setRole(rule);
        courseGroupInfo.setClassInfos(classInfo);
        // Here `course.id` is read, so `course` must be non-null.
        courseGroupInfo.setCourseId(course.id);
        courseGroupInfo.setPosition(position);
        // A new `Course` gets only id, name, classscore, imageurl and teacherfactor copied. Any
        // other fields of `course` are not passed to the topic list.
        Course simpleCourseInfo = new Course();
        simpleCourseInfo.id = course.id;
        simpleCourseInfo.name = course.name;
        simpleCourseInfo.classscore = course.classscore;
        simpleCourseInfo.imageurl = course.imageurl;
        simpleCourseInfo.teacherfactor = course.teacherfactor;
        courseGroupInfo.setSimpleCourseInfo(simpleCourseInfo);
        bundle.putParcelable("courseGroupInfo", courseGroupInfo);
        // This `chapterDiscuss` extra is all that separates this method from
        // `createCourseTopicIntentSimple`.
        bundle.putParcelable("chapterDiscuss", chapterDiscuss);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createCourseTopicIntentSimple(Context context, String id, String bbsid, String name, Course course, int rule, int position, List<Clazz> clazzList) {
        Intent intent = new Intent(context, com.elnoren.mobile.group.branch.TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", id);
        bundle.putString("bbsId", bbsid);
        bundle.putString("name", name);
        String classInfo = buildClassInfoJson(clazzList, course, rule);
        CourseGroupInfo courseGroupInfo = new CourseGroupInfo();
        courseGroupInfo.setRole(rule);
        courseGroupInfo.setClassInfos(classInfo);
        courseGroupInfo.setCourseId(course.id);
        courseGroupInfo.setPosition(position);
        Course simpleCourseInfo = new Course();
        simpleCourseInfo.id = course.id;
        simpleCourseInfo.name = course.name;
        simpleCourseInfo.classscore = course.classscore;
        simpleCourseInfo.imageurl = course.imageurl;
        simpleCourseInfo.teacherfactor = course.teacherfactor;
        courseGroupInfo.setSimpleCourseInfo(simpleCourseInfo);
        bundle.putParcelable("courseGroupInfo", courseGroupInfo);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Turns each non-null class into a `CourseGroupClassItem` that carries the shared course id
     * and `rule`, then serializes the list with the shared Gson instance. For example, `[A, null,
     * B]` gives a JSON array of two objects. A list holding only nulls gives "[]", while a null or
     * empty list gives null.
     */
    public static String buildClassInfoJson(List<Clazz> clazzList, Course course, int rule) {
        if (clazzList == null || clazzList.isEmpty()) {
            return null;
        }
        List<CourseGroupClassItem> courseGroupClassItems = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            if (clazz == null) {
                continue;
            }
            CourseGroupClassItem courseGroupClassItem = new CourseGroupClassItem();
            courseGroupClassItem.setClassId(clazz.id);
            courseGroupClassItem.setName(clazz.name);
            courseGroupClassItem.setChatId(clazz.chatid);
            courseGroupClassItem.setClassBbsid(clazz.bbsid);
            courseGroupClassItem.setCourseId(course.id);
            courseGroupClassItem.setRule(rule);
            courseGroupClassItems.add(courseGroupClassItem);
        }
        return GsonHolder.get().toJson(courseGroupClassItems);
    }

    public static void openGroupResource(Context context, Group group, Resource folder, int fromType, int requestCode) {
        Intent intent = new Intent(context, GroupResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putParcelable("folder", folder);
        bundle.putInt("from", fromType);
        intent.putExtras(bundle);

        // The screen starts for a result only when `requestCode` is non-zero and the context is an
        // `Activity`. For example, `requestCode` 5 from an `Activity` adds `aboutResourceCount`=1
        // and calls `startActivityForResult`. With `requestCode` 0, or a non-`Activity` context,
        // it uses a plain `startActivity`.
        if (requestCode == 0 || !(context instanceof Activity)) {
            context.startActivity(intent);
        } else {
            intent.putExtra("aboutResourceCount", 1);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }


    public static void openGroupResourceFromActivity(Activity activity, String bbsId, String filterId, int fromType, int requestCode) {
        Intent intent = new Intent(activity, GroupResourceActivity.class);
        // No group is passed; a generated root folder is used instead.
        Resource folder = createRootResource(activity);
        Bundle bundle = new Bundle();
        // The `bbsId` argument goes under "groupId" and `filterId` under "bbsId", so callers must
        // pass them in that order to match what the screen reads.
        bundle.putString("groupId", bbsId);
        bundle.putString("bbsId", filterId);
        bundle.putParcelable("folder", folder);
        bundle.putInt("from", fromType);
        intent.putExtras(bundle);
        // Unlike `openGroupResource`, a result is requested only when the caller is the `branch`
        // `TopicListActivity` and `requestCode` is non-zero.
        if (requestCode == 0 || !(activity instanceof com.elnoren.mobile.group.branch.TopicListActivity)) {
            activity.startActivity(intent);
        } else {
            intent.putExtra("aboutResourceCount", 1);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openTopicSearch(Context context, Group group, TopicFolder topicFolder,
                                       CourseGroupClassItem courseGroupClassItem, ChatCourseInfo clazzData) {
        Intent intent = new Intent(context, TopicSearchActivity.class);
        Bundle args = new Bundle();
        // The teacher-main source type and the class data are added only when `clazzData` is
        // present.
        if (clazzData != null) {
            args.putInt(AttachmentSource.EXTRA_PARAMS_FROMTYPE, AttachmentSource.FROM_TYPE_TEACHER_MAIN);
            args.putParcelable("clazzData", clazzData);
        }
        args.putParcelable("groupInfo", group);
        args.putParcelable("folder", topicFolder);
        args.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        // All extras are nested in one `Bundle` under "args", not placed at the top level as in
        // the other openers.
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    public static long parseGroupId(Group group) {
        // Gives 0 for an empty id. A non-numeric id makes `Long.parseLong` throw
        // `NumberFormatException`, and `group` must be non-null.
        return StringUtils2.isEmpty(group.getId()) ? 0 : Long.parseLong(group.getId());
    }

    /**
     * Builds a root folder `Resource` that belongs to the current account. Both the resource and
     * its `FolderInfo` use cfid -1, and the folder info is stored as JSON in the content.
     */
    public static Resource createRootResource(Context context) {
        Resource resource = new Resource();
        resource.setCfid(-1L);
        // Needs a logged-in account, since `getAccount().getUid()` is read twice.
        resource.setOwner(AccountManager.getInstance().getAccount().getUid());
        resource.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(context.getString(R.string.comment_root_folder));
        folderInfo.setUid(AccountManager.getInstance().getAccount().getUid());
        folderInfo.setCfid(-1L);
        resource.setContent(GsonHolder.get().toJson(folderInfo));
        return resource;
    }

    /**
     * Builds a minimal `Group` and `TopicFolder` with only the id, and the folder name, filled in.
     * Any exception, including a failure to start the activity, is caught and only printed, so the
     * caller gets no sign of failure.
     */
    public static void openTopicFolder(Context context, String bbsid, int folderId, String folderName, CourseGroupClassItem classItem) {
        try {
            Group group = new Group();
            TopicFolder folder = new TopicFolder();
            group.setId(bbsid);
            folder.setId(folderId);
            folder.setName(folderName);

            Intent intent = new Intent(context, TopicListInFolderActivity.class);
            // Extras are put straight onto the `Intent` instead of going through a `Bundle`; the
            // keys match those `openTopicSearch` nests under "args".
            intent.putExtra("group", group);
            intent.putExtra("folder", folder);
            intent.putExtra("courseGroupClassInfo", classItem);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
