/*
 * Declares the notice service's HTTP calls for Retrofit. Every method returns LiveData of an
 * ApiResource, a type Retrofit can produce only through a call adapter registered on the instance
 * that creates this service. Paths are relative to that instance's base URL, except in
 * praiseNotice, which posts to a full address. GET methods put each argument in the query string;
 * form POSTs other than praiseNotice keep puid, and for two of them uuid, in the query and send
 * the rest in the body. Replies come in several wrappers (TData, TDataList, TMsg, Result or a bare
 * List), so callers unpack what each method declares.
 */
package app.notice;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.ReplyLocation;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;

import java.util.List;
import java.util.Map;

import app.base.common.net.ApiResource;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The notice service: folders, notices, replies, praise, reading and acknowledgement. The first
 * argument is always the signed-in account's puid.
 */
public interface NoticeApi {

    @GET("apis/folder/list")
    LiveData<ApiResource<List<Folders>>> getFolders(@Query("puid") String puid);

    /**
     * Takes the same puid, noticeId and folderId as loadFolderSettings below; the two differ only
     * in path.
     */
    @GET("apis/folder/info")
    LiveData<ApiResource<TData<Folders>>> getFolderInfo(@Query("puid") String puid, @Query("noticeId") String noticeId, @Query("folderId") String folderId);

    @GET("apis/folder/settings")
    LiveData<ApiResource<TData<Folders>>> loadFolderSettings(@Query("puid") String puid, @Query("noticeId") String noticeId, @Query("folderId") String folderId);

    /**
     * A form POST to the folder move path: folderId, noticeId and noticeJson go in the body, and
     * the reply carries a Folders.
     */
    @FormUrlEncoded
    @POST("apis/folder/move")
    LiveData<ApiResource<TData<Folders>>> loadNoticeFolder(@Query("puid") String puid, @Field("folderId") String folderId, @Field("noticeId") String noticeId, @Field("noticeJson") String noticeJson);

    @GET("apis/folder/notices")
    LiveData<ApiResource<TData<Folders>>> loadNoticeList(@Query("puid") String puid, @Query("folderId") String folderId);

    @GET("apis/notice/info")
    LiveData<ApiResource<TData<NoticeInfo>>> getNoticeInfo(@Query("puid") String puid, @Query("inform") String inform, @Query("topicId") String topicId);

    @GET("apis/notice/sendAuth")
    LiveData<ApiResource<TData<NoticeSendAuthInfo>>> getSendAuthInfo(@Query("puid") String puid, @Query("lid") String lid, @Query("type") String type);

    /**
     * This method and getNoticeResult wrap their reply in Result rather than TData, so callers
     * read them differently from the rest.
     */
    @GET("apis/notice/ack")
    LiveData<ApiResource<Result<String>>> getNoticeAck(@Query("puid") String puid, @Query("id") String id);

    @GET("apis/notice/ackResult")
    LiveData<ApiResource<Result<String>>> getNoticeResult(@Query("puid") String puid, @Query("id") String id);

    /**
     * The three create methods share one path; this one sends exactly the fields that the caller
     * puts in the map.
     */
    @FormUrlEncoded
    @POST("apis/notice/create")
    LiveData<ApiResource<TData<NoticeInfo>>> createNotice(@Query("puid") String puid, @FieldMap Map<String, String> map);

    /**
     * The same as createNotice, with uuid added to the query string beside puid.
     */
    @FormUrlEncoded
    @POST("apis/notice/create")
    LiveData<ApiResource<TData<NoticeInfo>>> createNoticeWithId(@Query("puid") String puid, @Query("uuid") String uuid, @FieldMap Map<String, String> map);

    /**
     * Names each body field instead of taking a map: the toPuids and fullText fields carry JSON
     * text that the caller builds, filled from the arguments listStrToJson and fullTextJson.
     */
    @FormUrlEncoded
    @POST("apis/notice/create")
    LiveData<ApiResource<TData<NoticeInfo>>> createNoticeFull(@Query("puid") String puid, @Field("token") String token, @Field("title") String title, @Field("content") String content,
            @Field("toPuids") String listStrToJson, @Field("fullText") String fullTextJson, @Field("lid") String lid, @Field("topicId") String topicId, @Field("type") String type);

    /**
     * Sends the same query pair as createNoticeWithId, but to the upload path.
     */
    @FormUrlEncoded
    @POST("apis/notice/upload")
    LiveData<ApiResource<TData<NoticeInfo>>> uploadNotice(@Query("puid") String puid, @Query("uuid") String uuid, @FieldMap Map<String, String> map);

    @GET("apis/notice/get")
    LiveData<ApiResource<TData<NoticeInfo>>> getNoticeById(@Query("puid") String puid, @Query("id") String id, @Query("folderId") String folderId);

    /**
     * Takes the same inform and topicId pair as getNoticeInfo; summary replies with a NoticeInfo,
     * while text and status below reply with a string.
     */
    @GET("apis/notice/summary")
    LiveData<ApiResource<TData<NoticeInfo>>> getNoticeSummary(@Query("puid") String puid, @Query("inform") String inform, @Query("topicId") String topicId);

    @GET("apis/notice/text")
    LiveData<ApiResource<TData<String>>> getNoticeText(@Query("puid") String puid, @Query("inform") String inform, @Query("topicId") String topicId);

    @GET("apis/notice/status")
    LiveData<ApiResource<TData<String>>> getNoticeStatus(@Query("puid") String puid, @Query("inform") String inform, @Query("topicId") String topicId);

    @FormUrlEncoded
    @POST("apis/notice/delete")
    LiveData<ApiResource<TData<String>>> removeNotice(@Query("puid") String puid, @Field("id") String id, @Field("folderId") String folderId);

    /**
     * Paging values arrive as strings, so callers format the numbers themselves; Retrofit leaves
     * out any query parameter whose value is null.
     */
    @GET("apis/notice/message")
    LiveData<ApiResource<TMsg<NoticeInfo>>> getNoticeMessage(@Query("puid") String puid, @Query("topicType") String topicType, @Query("folderId") String folderId,
            @Query("limit") String limit, @Query("start") String start, @Query("timestamp") String timestamp);

    @GET("apis/notice/data")
    LiveData<ApiResource<TData<TNoticeData>>> getNoticeData(@Query("puid") String puid, @Query("topicId") String topicId, @Query("classId") String classId,
            @Query("pageSize") String pageSize, @Query("offset") String offset, @Query("updateTime") String updateTime, @Query("filterId") String filterId,
            @Query("filterName") String filterName, @Query("is_id2name") String isId2name, @Query("replyLimit") String replyLimit,
            @Query("replyStart") String replyStart, @Query("nameLimit") String nameLimit, @Query("summaryLength") String summaryLength);

    /**
     * The whole reply is sent as text in the json field, beside the id.
     */
    @FormUrlEncoded
    @POST("apis/reply/add")
    LiveData<ApiResource<TMsg<String>>> postReply(@Query("puid") String puid, @Field("id") String id, @Field("json") String json);

    /**
     * limit and start page the replies and orderby sets their order; the two isGetTop flags are
     * strings, not booleans.
     */
    @GET("apis/reply/list")
    LiveData<ApiResource<TDataList<TopicReply>>> getTopicReplies(@Query("puid") String puid, @Query("topicType") String topicType, @Query("orderby") String orderby,
            @Query("limit") String limit, @Query("start") String start, @Query("isGetTopLike") String isGetTopLike, @Query("authKey") String authKey,
            @Query("isGetTopIssuing") String isGetTopIssuing);

    @GET("apis/reply/top")
    LiveData<ApiResource<TData<NoticeReplyTopResult>>> getReplyTop(@Query("puid") String puid, @Query("id") String id);

    @GET("apis/reply/location")
    LiveData<ApiResource<TData<ReplyLocation>>> getReplyLocation(@Query("puid") String puid, @Query("noticeId") String noticeId, @Query("replyId") String replyId, @Query("type") String type);

    /**
     * The praise address comes with the notice; the puid goes as a form field because Retrofit
     * takes no query before an @Url.
     */
    @FormUrlEncoded
    @POST
    LiveData<ApiResource<TData<PraiseResult>>> praiseNotice(@Field("puid") String puid, @Url String praiseUrl, @Field("guid") String guid, @Field("authKey") String authKey);

    /**
     * Pages by lastValue instead of a start offset. The key here is authkey in lower case, while
     * getTopicReplies sends authKey.
     */
    @GET("apis/praise/users")
    LiveData<ApiResource<TDataList<NotePraiseUser>>> getPraiseUsers(@Query("puid") String puid, @Query("lastValue") String lastValue, @Query("topicId") String topicId,
            @Query("objectType") String objectType, @Query("repId") String repId, @Query("authkey") String authkey);

    /**
     * The jsonStr argument travels in the query string, so Retrofit percent-encodes it, and a long
     * JSON makes a long URL.
     */
    @GET("apis/notice/readResult")
    LiveData<ApiResource<TData<NoticeReadResult>>> getReadResult(@Query("puid") String puid, @Query("noticeId") String noticeId, @Query("json") String jsonStr);

    @GET("apis/notice/readers")
    LiveData<ApiResource<TDataReaderList>> getReaderList(@Query("puid") String puid, @Query("topicId") String topicId, @Query("type") String type,
            @Query("readType") String readType, @Query("limit") String limit, @Query("start") String start, @Query("attId") String attId);

    @GET("apis/notice/readInfo")
    LiveData<ApiResource<TData<List<NoticeReadInfo>>>> getReadInfoList(@Query("puid") String puid, @Query("noticeId") String noticeId);

    @GET("apis/notice/personnel")
    LiveData<ApiResource<TData<NoticeDetailsPersonnel>>> getNoticePersonnel(@Query("puid") String puid, @Query("noticeId") String noticeId);

    /**
     * folderUrl is sent as a query value, so the address is percent-encoded, not followed.
     */
    @GET("apis/notice/pullFilter")
    LiveData<ApiResource<TData<PullFilter>>> getPullFilter(@Query("puid") String puid, @Query("noticeId") String noticeId, @Query("folderUrl") String folderUrl);

    @GET("apis/contacts/class")
    LiveData<ApiResource<TListData<ContactPersonInfo>>> getContactList(@Query("puid") String puid, @Query("classId") String classId, @Query("token") String token,
            @Query("cache") String cache, @Query("pageSize") String pageSize, @Query("offset") String offset);
}
