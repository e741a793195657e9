package app.notice.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import app.base.common.net.ApiResource;
import standin.Accounts;
import standin.Notices;
import standin.ServerStandIn;
import testutil.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NoticeRepositoryTest {

    private ServerStandIn server;
    /**
     * Long enough (more than 50 characters) to show the cut-off in the summary and list-page
     * assertions.
     */
    private static final String CONTENT = "请各位同学周五前提交实验报告，逾期不再受理。实验报告需包含实验目的、实验步骤、数据记录与结果分析四个部分，并附上原始数据。";
    private final NoticeRepository repository = NoticeRepository.getInstance();

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.signIn();
        // A second user, so notices can have a recipient other than the signed-in teacher, whose
        // name the assertions expect as 张老师.
        server.accounts.add(new Accounts.User("10002", "20002", "1001", "李同学"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * LiveData can emit loading values before the final one, so only the last value is returned,
     * once it reports finished.
     */
    private static <T> ApiResource<T> await(LiveData<ApiResource<T>> live) {
        List<ApiResource<T>> seen = new ArrayList<>();
        live.observeForever(seen::add);
        AppHost.idleUntil(() -> !seen.isEmpty() && seen.get(seen.size() - 1).isFinished());
        return seen.get(seen.size() - 1);
    }

    private static <T> T data(LiveData<ApiResource<T>> live) {
        ApiResource<T> resource = await(live);
        // On failure, the resource's error becomes the assertion message.
        assertTrue(String.valueOf(resource.error), resource.isSuccess());
        return resource.data;
    }

    static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        Owner() {
            // LiveData delivers only to observers whose owner is at least started, so the owner is
            // resumed as soon as it is built.
            registry.markState(Lifecycle.State.RESUMED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    /** Runs an observe* call with a resumed owner and gives the folder it delivered. */
    private static Folders observed(BiConsumer<LifecycleOwner, Observer<ApiResource<TData<Folders>>>> call) {
        List<ApiResource<TData<Folders>>> seen = new ArrayList<>();
        call.accept(new Owner(), seen::add);
        // Waits for a successful value instead of a finished one, since these observers receive
        // the server's folder data.
        AppHost.idleUntil(() -> !seen.isEmpty() && seen.get(seen.size() - 1).isSuccess());
        return seen.get(seen.size() - 1).data.getData();
    }

    /**
     * Recipients are sent as a JSON array of puids, giving "[]" when none are passed.
     */
    private NoticeInfo create(String title, String... toPuids) {
        Map<String, String> form = new HashMap<>();
        form.put("title", title);
        form.put("content", CONTENT);
        form.put("toPuids", new com.google.gson.Gson().toJson(toPuids));
        return data(repository.createNotice(form)).getData();
    }

    @Test
    public void foldersListInfoSettingsMoveAndContents() {
        server.notices.folders.put("f1", new Notices.Folder("f1", "收件箱", "10001"));
        server.notices.folders.put("f2", new Notices.Folder("f2", "归档", "10001"));
        server.notices.folders.get("f2").top = 1;
        // Folder f3 belongs to the other user, so the folder list below contains only f1 and f2.
        server.notices.folders.put("f3", new Notices.Folder("f3", "别人的", "10002"));
        NoticeInfo first = create("期中考试安排");
        NoticeInfo second = create("运动会报名");
        String id = String.valueOf(first.getId());

        List<Folders> folders = data(repository.fetchFolders());
        assertEquals(Arrays.asList("f1", "f2"), folders.stream().map(Folders::getId).collect(Collectors.toList()));

        // Moves the first notice, and the id list holding the second, into f2, so the folder's
        // count becomes 2.
        Folders moved = observed((owner, o) ->
                repository.observeNoticeFolder(owner, "f2", id, "[" + second.getId() + "]", o));
        assertEquals(2, moved.getCount());
        assertEquals(2, data(repository.fetchFolderInfo(id, "f2")).getData().getCount());
        assertEquals("归档", observed((owner, o) ->
                repository.observeFolderInfo(owner, id, "f2", o)).getName());
        // top comes from the value set on f2 above.
        assertEquals(1, observed((owner, o) ->
                repository.observeFolderSettings(owner, id, "f2", o)).getTop());
        List<NoticeInfo> inside = observed((owner, o) ->
                repository.observeNoticeList(owner, "f2", o)).getList();
        assertEquals(Arrays.asList("期中考试安排", "运动会报名"), inside.stream().map(NoticeInfo::getTitle).collect(Collectors.toList()));
    }

    @Test
    public void noticeCreateReadAndDelete() {
        server.notices.senders.put("L1", new HashSet<>(Collections.singletonList("10001")));
        // The signed-in user is a sender only for L1, so L2 reports canSend 0.
        assertEquals(1, data(repository.fetchSendAuthInfo("L1", "0")).getData().getCanSend());
        assertEquals(0, data(repository.fetchSendAuthInfo("L2", "0")).getData().getCanSend());

        NoticeInfo full = data(repository.createNoticeFull("tk", "家长会通知", "周六上午九点在礼堂召开家长会。", "[\"10002\"]", "{}", "L1", "", "1")).getData();
        Map<String, String> form = new HashMap<>();
        form.put("title", "补课安排");
        form.put("content", "下周二补数学课。");
        NoticeInfo withId = data(repository.createNoticeWithId(form)).getData();
        NoticeInfo uploaded = data(repository.uploadNotice(form)).getData();
        // Submitting the same form through both calls still creates two notices with distinct ids
        // and uuids.
        assertTrue(withId.getId() != uploaded.getId() && !withId.getUuid().equals(uploaded.getUuid()));

        String id = String.valueOf(full.getId());
        assertEquals("家长会通知", data(repository.fetchNoticeById(id, "")).getData().getTitle());
        assertEquals(Collections.singletonList("李同学"), data(repository.fetchNoticeInfo(id, "")).getData().getToNames());
        assertEquals("周六上午九点在礼堂召开家长会。", data(repository.fetchNoticeText(id, "")).getData());
        // The status turns from normal to deleted after removeNotice, which returns the removed
        // id.
        assertEquals("normal", data(repository.queryNoticeStatus(id, "")).getData());

        assertEquals(id, data(repository.removeNotice(id, "")).getData());
        assertEquals("deleted", data(repository.queryNoticeStatus(id, "")).getData());

        String other = String.valueOf(create("实验报告").getId());
        // The summary holds the first 50 characters of the content.
        assertEquals(CONTENT.substring(0, 50), data(repository.fetchNoticeSummary(other, "")).getData().getContent());
    }

    @Test
    public void failedCallsReachTheObserverAsErrors() {
        // the server's result 0 on a checked call
        ApiResource<?> missing = await(repository.fetchNoticeInfo("999", ""));
        assertTrue(missing.isError());
        assertEquals("no such notice", missing.error.getMessage());
        ApiResource<?> denied = await(repository.createNoticeFull("tk", "t", "c", "[]", "{}", "L9", "", "1"));
        assertEquals("no permission to send to this list", denied.error.getMessage());
        // an HTTP failure on an unchecked call and on the custom-parsed ones
        AccountManager.getInstance().logout();
        assertTrue(await(repository.removeNotice("1", "")).isError());
        assertTrue(await(repository.fetchFolders()).isError());
        assertTrue(await(repository.fetchNoticeMessage("", "", "1", "0", 0)).isError());
    }

    @Test
    public void uncheckedCallsDeliverTheServersResult() {
        // Unlike fetchNoticeInfo, removeNotice does not turn the server's result 0 into an error:
        // the resource succeeds and carries result 0 with the message.
        TData<String> reply = data(repository.removeNotice("999", ""));
        assertEquals(0, reply.getResult());
        assertEquals("no such notice", reply.getErrorMsg());
    }

    @Test
    public void repliesPagingPinnedAndLocation() {
        String id = String.valueOf(create("春游").getId());
        List<String> ids = new ArrayList<>();
        // Each reply's id is read from the returned message; the second reply is pinned with top
        // 1.
        for (String json : new String[]{"{\"content\":\"收到\"}", "{\"content\":\"置顶说明\",\"top\":1}", "{\"content\":\"好的\"}"}) {
            ids.add(data(repository.postNoticeReply(id, json)).getMsg());
        }

        // Newest first with page size 2 from offset 0 gives the last two replies, and lastValue
        // "2" is the offset for the next page.
        TDataList<TopicReply> page = data(repository.fetchTopicReplies(id, "desc", "2", "0", "0", "", "0"));
        assertEquals(3, page.getData().getAllCount());
        assertEquals(Arrays.asList("好的", "置顶说明"), page.getData().getList().stream().map(TopicReply::getContent).collect(Collectors.toList()));
        assertEquals("2", page.getData().getLastValue());
        List<TopicReply> rest = data(repository.fetchTopicReplies(id, "desc", "2", "2", "0", "", "0")).getData().getList();
        assertEquals("收到", rest.get(0).getContent());
        assertEquals("张老师", rest.get(0).getCreater_name());

        // The pinned reply is the second one posted, and the third reply sits at position 2.
        assertEquals(ids.get(1), String.valueOf(data(repository.fetchReplyTop(id)).getData().getList().get(0).getId()));
        assertEquals(1, data(repository.fetchTopReplies(id)).getData().getList().size());
        assertEquals(2, data(repository.fetchReplyLocation(id, ids.get(2))).getData().getPosition());
    }

    @Test
    public void praiseTogglesAndListsUsers() {
        NoticeInfo notice = create("表彰通知");
        assertEquals(1, data(repository.praiseNotice("apis/praise/add", notice.getUuid(), "")).getData().getIsPraise());
        assertEquals("张老师", data(repository.fetchPraiseUsers(String.valueOf(notice.getId()), "0", "", "")).getData().getList().get(0).getName());
        assertEquals(1, data(repository.fetchNoticeById(String.valueOf(notice.getId()), "")).getData().getPraiseCount());
        // A second praise by the same user on the same uuid undoes the first, so the count drops
        // back to 0.
        assertEquals(0, data(repository.praiseNotice("apis/praise/add", notice.getUuid(), "")).getData().getPraiseCount());
    }

    @Test
    public void readingRecipientsFiltersAndDataPage() {
        server.notices.folders.put("f1", new Notices.Folder("f1", "收件箱", "10001"));
        // Sent to the signed-in teacher and to the student.
        NoticeInfo notice = create("放假通知", "10001", "10002");
        String id = String.valueOf(notice.getId());

        // Filtering on attachment a1 counts the teacher as the one reader; a2 matches nobody.
        assertEquals(1, data(repository.fetchReadResult(id, "{\"attId\":\"a1\"}")).getData().getReadCount());
        assertEquals("10001", data(repository.fetchReaderList(id, "0", "1", "10", "0", "a1")).getList().get(0).getPuid());
        assertEquals(0, data(repository.fetchReaderList(id, "0", "1", "10", "0", "a2")).getAllCount());
        // The unread list contains the student, and the read info gives 1 for the teacher and 0
        // for the student.
        assertEquals("李同学", data(repository.fetchReaderList(id, "0", "0", "10", "0", "")).getList().get(0).getName());
        List<NoticeReadInfo> info = data(repository.fetchReadInfoList(id)).getData();
        assertEquals(Arrays.asList(1, 0), info.stream().map(NoticeReadInfo::getIsread).collect(Collectors.toList()));
        assertEquals(2, data(repository.fetchNoticePersonnel(id)).getData().getCount());

        // Puts the notice in f1 with no other notice ids, so the pull filter reports f1 as
        // selected.
        observed((owner, o) -> repository.observeNoticeFolder(owner, "f1", id, null, o));
        assertEquals("f1", data(repository.fetchPullFilter(id, "")).getData().getSelected());

        create("另一条通知");
        // Only the notice placed in f1 is listed, even though a second notice now exists.
        TNoticeData page = data(repository.fetchNoticeData("", "", "10", "0", "0", "f1", "", "1")).getData();
        assertEquals(1, page.getAllCount());
        // List entries carry the content cut to its first 30 characters.
        assertEquals(30, page.getList().get(0).getContent().length());
        assertEquals(2, page.getList().get(0).getToNames().size());
    }

    @Test
    public void classContactsAndNoticeMessages() {
        // Contact names come back in the order the class lists its members.
        server.notices.classes.put("c1", Arrays.asList("10001", "10002"));
        assertEquals(Arrays.asList("张老师", "李同学"), data(repository.fetchContactList("c1", "tk", "0", "10", "0")).getList()
                .stream().map(com.elnoren.study.contacts.ContactPersonInfo::getName).collect(Collectors.toList()));

        create("发给自己", "10001");
        create("发给学生", "10002");
        // newest first: the one to the student carries no isread, which reads as 1
        NoticeInfo toStudent = data(repository.fetchNoticeMessage("", "", "1", "0", 0)).getMsg();
        assertEquals("发给学生", toStudent.getTitle());
        assertEquals(1, toStudent.getIsread());
        // Index 1 is the notice sent to the teacher, which is unread; index 2 is past the end, so
        // the call succeeds with result 0 and no message.
        assertEquals(0, data(repository.fetchNoticeMessage("", "", "1", "1", 0)).getMsg().getIsread());
        TMsg<NoticeInfo> none = data(repository.fetchNoticeMessage("", "", "1", "2", 0));
        assertEquals(0, none.getResult());
        assertNull(none.getMsg());
    }

    @Test
    public void acknowledgeAndAckResult() {
        String id = String.valueOf(create("安全承诺书", "10001").getId());
        // A notice sent to the signed-in user can be acknowledged, and the ack result lists that
        // user's name as a JSON array.
        assertEquals("1", data(repository.fetchNoticeAck(id)).getData());
        assertEquals("[\"张老师\"]", data(repository.fetchNoticeResult(id)).getData());
    }
}
