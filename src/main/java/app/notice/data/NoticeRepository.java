/*
 * Wraps the notice endpoints of NoticeApi for the current user. Each request method builds a
 * client, creates NoticeApi and passes AccountManager's current puid as the first argument, so
 * every request is tied to whoever is signed in when it is made. Most methods return the call's
 * LiveData<ApiResource<...>> for the caller to observe, while the observe methods subscribe the
 * given owner and observer themselves. Most clients come from forBaseUrl(url, true). Some use
 * forBaseUrl(url) or a fixed base URL, and fetchFolders and fetchNoticeMessage install a
 * ResponseConverter that parses the raw body by hand.
 */
package app.notice.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.text.TextUtils;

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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.misavio.GroupUrls;
import app.util.json.GsonHolder;
import common.network.ApiClient;
import app.base.common.net.ApiResource;
import common.network.converter.ResponseConverter;
import app.notice.NoticeApi;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoticeRepository {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking; the field is public and
     * non-final, so reassigning it changes what getInstance returns.
     */
    public static NoticeRepository instance = new NoticeRepository();

    public static NoticeRepository getInstance() {
        return instance;
    }

    /**
     * Reads only the top-level "data" array and ignores every other field. It returns null for an
     * empty body or a missing or non-array "data"; a parse exception is printed and thrown on as
     * an IOException, so that callers get an error rather than "no folders".
     */
    private List<Folders> parseFolders(String result) throws IOException {
        // Null and empty bodies both return null before any JSON parsing.
        if (TextUtils.isEmpty(result)) return null;

        List<Folders> folders = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optJSONArray yields null when "data" is missing or is not an array, e.g. {"data":{}}
            // leaves folders null.
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            if (jsonArray != null) {
                Gson gson = GsonHolder.get();
                // The array is turned back into text so Gson can map each element; for a non-null
                // array the instanceof test holds and NBSJSONArrayInstrumentation.toString is
                // used.
                String json = !(jsonArray instanceof JSONArray) ? jsonArray.toString() : NBSJSONArrayInstrumentation.toString(jsonArray);
                // The anonymous subclass keeps the List<Folders> element type at runtime, which a
                // plain List.class could not carry.
                Type type = new TypeToken<List<Folders>>() {
                }.getType();
                folders = !(gson instanceof Gson) ? gson.fromJson(json, type) : NBSGsonInstrumentation.fromJson(gson, json, type);

            }
        }catch (Exception e){
            e.printStackTrace();
            throw new IOException(e);
        }

        return folders;
    }

    /**
     * This uses a custom converter because the folder list sits under "data". A null from
     * parseFolders is delivered as the converted value, and its IOException as an error.
     */
    public LiveData<ApiResource<List<Folders>>> fetchFolders(){
        return ApiClient.getInstance().converter(new ResponseConverter<List<Folders>>() {
            @Override
            public List<Folders> convert(ResponseBody data) throws IOException {
                // string() reads the whole body into memory in one go, and the text goes to
                // parseFolders unchanged.
                return parseFolders(data.string());
            }
        }).baseUrl(GroupUrls.getNoticeUrl()).create(NoticeApi.class).getFolders(AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * This one is built with forBaseUrl(url), not forBaseUrl(url, true) like most calls here. Keep the same
     * builder when editing, so request handling stays as it is.
     */
    public LiveData<ApiResource<TData<Folders>>> fetchFolderInfo(String noticeId, String folderId) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl()).create(NoticeApi.class).getFolderInfo(AccountManager.getInstance().getAccount().getPuid(), noticeId, folderId);
    }


    /**
     * Same endpoint as fetchFolderInfo, but built with forBaseUrl(url, true) and subscribed at
     * once; LiveData.observe must run on the main thread, and the observer is dropped when the
     * owner is destroyed.
     */
    public void observeFolderInfo(LifecycleOwner owner, String noticeId, String folderId, Observer<ApiResource<TData<Folders>>> observer){
        ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(), true).create(NoticeApi.class).getFolderInfo(AccountManager.getInstance().getAccount().getPuid(),noticeId,folderId).observe( owner,observer);
    }

    public void observeFolderSettings(LifecycleOwner owner, String noticeId, String folderId, Observer<ApiResource<TData<Folders>>> observer){
        // Subscribes to loadFolderSettings for the given notice and folder, bound to the owner
        // like observeFolderInfo.
        ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(), true).create(NoticeApi.class).loadFolderSettings(AccountManager.getInstance().getAccount().getPuid(),noticeId,folderId).observe( owner,observer);
    }

    public void observeNoticeFolder(LifecycleOwner owner, String folderId, String noticeId, String noticeJson, Observer<ApiResource<TData<Folders>>> observer){
        // folderId comes before noticeId here, unlike observeFolderInfo; both are passed to
        // loadNoticeFolder in that order, with noticeJson last.
        ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(), true).create(NoticeApi.class).loadNoticeFolder(AccountManager.getInstance().getAccount().getPuid(),folderId, noticeId,noticeJson).observe(owner,observer);
    }

    public void observeNoticeList(LifecycleOwner owner, String noticeId, Observer<ApiResource<TData<Folders>>> observer){
        // Subscribes to loadNoticeList for one notice id and shares the Folders result type with
        // the other observe methods.
        ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(), true).create(NoticeApi.class).loadNoticeList(AccountManager.getInstance().getAccount().getPuid(),noticeId).observe(owner,observer);
    }

    public LiveData<ApiResource<TData<NoticeInfo>>> fetchNoticeInfo(String inform,String topicId) {
        // inform and topicId are forwarded as given, with no check for null or empty values.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getNoticeInfo(AccountManager.getInstance().getAccount().getPuid(),inform,topicId);
    }

    public LiveData<ApiResource<TData<NoticeSendAuthInfo>>> fetchSendAuthInfo(String lid, String type) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getSendAuthInfo(AccountManager.getInstance().getAccount().getPuid(),lid,type);
    }

    public LiveData<ApiResource<Result<String>>> fetchNoticeAck(String id){
        // Uses a fixed base URL instead of GroupUrls.getNoticeUrl() and forBaseUrl without the
        // second flag; fetchNoticeResult uses the same host.
        return ApiClient.forBaseUrl("https://courses.example/").create(NoticeApi.class).getNoticeAck(AccountManager.getInstance().getAccount().getPuid(),id);
    }

    public LiveData<ApiResource<TData<NoticeInfo>>> createNoticeWithId(Map<String, String> map) {
        // A new random UUID is made on every call, so two calls never send the same value, even
        // with the same map.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).createNoticeWithId(AccountManager.getInstance().getAccount().getPuid(), UUID.randomUUID().toString(),map);
    }



    public LiveData<ApiResource<TMsg<String>>> postNoticeReply(String id,String json) {
        // The reply body arrives as a JSON string the caller has already built, and the result
        // type is TMsg rather than TData.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).postReply(AccountManager.getInstance().getAccount().getPuid(),id,json);
    }


    public LiveData<ApiResource<Result<String>>> fetchNoticeResult(String id) {
        return ApiClient.forBaseUrl("https://courses.example/").create(NoticeApi.class).getNoticeResult(AccountManager.getInstance().getAccount().getPuid(), id);
    }

    public LiveData<ApiResource<TData<NoticeInfo>>> fetchNoticeById(String id,String folderId) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getNoticeById(AccountManager.getInstance().getAccount().getPuid(), id,folderId);
    }
    /**
     * fetchReplyTop and fetchTopReplies send the identical getReplyTop request with the same
     * arguments.
     */
    public LiveData<ApiResource<TData<NoticeReplyTopResult>>> fetchReplyTop(String id) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(), true).create(NoticeApi.class).getReplyTop(AccountManager.getInstance().getAccount().getPuid(), id);
    }
    public LiveData<ApiResource<TData<NoticeReplyTopResult>>> fetchTopReplies(String id) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(), true).create(NoticeApi.class).getReplyTop(AccountManager.getInstance().getAccount().getPuid(), id);
    }
    public LiveData<ApiResource<TData<ReplyLocation>>> fetchReplyLocation(String noticeId, String replyId) {
        // The last argument is always the fixed string "replyTo".
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(), true).create(NoticeApi.class).getReplyLocation(AccountManager.getInstance().getAccount().getPuid(), noticeId, replyId, "replyTo");
    }
    public LiveData<ApiResource<TData<NoticeInfo>>> createNotice(Map<String, String> requestCreateData) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).createNotice(AccountManager.getInstance().getAccount().getPuid(),requestCreateData);

    }

    public LiveData<ApiResource<TData<NoticeInfo>>> createNoticeFull(String token, String title,String content, String listStrToJson, String fullTextJson, String lid, String topicId, String type) {
        // All eight caller values are forwarded in their declared order after the puid, with no
        // encoding or checks here.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).createNoticeFull(AccountManager.getInstance().getAccount().getPuid(),token, title, content, listStrToJson,fullTextJson, lid, topicId, type);

    }

    public LiveData<ApiResource<TData<String>>> removeNotice(String id, String folderId) {
        // Built with forBaseUrl(url), not the two-argument form used by createNotice and most
        // other calls here.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl()).create(NoticeApi.class).removeNotice(AccountManager.getInstance().getAccount().getPuid(),id,folderId);
    }

    public LiveData<ApiResource<TData<NoticeReadResult>>> fetchReadResult(String noticeId, String jsonStr) {
        // jsonStr is passed as a ready-made string; this method neither builds nor validates it.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getReadResult(AccountManager.getInstance().getAccount().getPuid(),noticeId, jsonStr);

    }

    public LiveData<ApiResource<TData<PullFilter>>> fetchPullFilter(String noticeId,String folderUrl) {
        // Also uses the single-argument forBaseUrl, as do fetchNoticeText and fetchReadInfoList
        // below.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl()).create(NoticeApi.class).getPullFilter(AccountManager.getInstance().getAccount().getPuid(), noticeId, folderUrl);
    }

 public LiveData<ApiResource<TData<NoticeDetailsPersonnel>>> fetchNoticePersonnel(String noticeId) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getNoticePersonnel(AccountManager.getInstance().getAccount().getPuid(),noticeId);
 }

    public LiveData<ApiResource<TData<NoticeInfo>>> fetchNoticeSummary(String inform,String topicId) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getNoticeSummary(AccountManager.getInstance().getAccount().getPuid(),inform,topicId);
    }

    public LiveData<ApiResource<TData<String>>> queryNoticeStatus(String inform,String topicId) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getNoticeStatus(AccountManager.getInstance().getAccount().getPuid(),inform,topicId);
    }


    public LiveData<ApiResource<TMsg<NoticeInfo>>> fetchNoticeMessage(String topicType, String folderId, String limit, String start, long timestamp) {
        // A custom converter is needed because the notice sits under "msg" and needs a default for
        // "isread", so the TMsg is built by hand instead of mapping the whole body.
        return ApiClient.getInstance().converter(new ResponseConverter<TMsg<NoticeInfo>>() {
            @Override
            public TMsg<NoticeInfo> convert(ResponseBody data) throws IOException {
                String result = data.string();
                // A null body text becomes a null converted value; an empty string instead fails
                // parsing below and also yields null.
                if (result == null ){
                    return null;
                }
                TMsg<NoticeInfo> msg;
                try {
                    JSONObject resultJson = new JSONObject(result);
                    msg = new TMsg<NoticeInfo>();
                    // optInt gives 0 when "result" is missing or not numeric, so such a reply is
                    // treated as a failure and msg stays unset.
                    int resultInt = resultJson.optInt("result");
                    msg.setResult(resultInt);
                    // optString gives an empty string, not null, when "errorMsg" is missing.
                    msg.setErrorMsg(resultJson.optString("errorMsg"));

                    // "msg" is read only for result 1; for any other value the TMsg carries just
                    // the code and the error text.
                    if (resultInt == 1) {
                        JSONObject mJson = resultJson.optJSONObject("msg");
                        if (mJson != null) {
                            Gson gson = GsonHolder.get();
                            // For a non-null mJson the instanceof test holds, so the object is
                            // serialized through NBSJSONObjectInstrumentation.toString and then
                            // parsed into NoticeInfo.
                            String json = !(mJson instanceof JSONObject) ? mJson.toString() : NBSJSONObjectInstrumentation.toString(mJson);
                            NoticeInfo noticeInfo = !(gson instanceof Gson) ? gson.fromJson(json, NoticeInfo.class) : NBSGsonInstrumentation.fromJson(gson, json, NoticeInfo.class);

                            // a notice without an "isread" field counts as read
                            if (noticeInfo != null && !mJson.has("isread"))
                                noticeInfo.setIsread(1);
                            msg.setMsg(noticeInfo);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON becomes a null value here rather than the IOException that
                    // parseFolders throws.
                    return null;
                }
                return msg;
            }
        }).baseUrl(GroupUrls.getNoticeUrl()).create(NoticeApi.class).getNoticeMessage(AccountManager.getInstance().getAccount().getPuid(),topicType, folderId,limit, start, timestamp + "");
    }



    public LiveData<ApiResource<TData<NoticeInfo>>> uploadNotice(Map<String, String> map) {
        // Like createNoticeWithId, every upload carries a fresh random UUID.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).uploadNotice(AccountManager.getInstance().getAccount().getPuid(), UUID.randomUUID().toString(),map);

    }


    public LiveData<ApiResource<TDataList<TopicReply>>> fetchTopicReplies(String topicType, String orderby, String limit, String start, String isGetTopLike, String authKey, String isGetTopIssuing) {
        // All seven paging and filter values are forwarded as strings, unchanged and unchecked.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getTopicReplies(AccountManager.getInstance().getAccount().getPuid(), topicType, orderby, limit, start, isGetTopLike, authKey, isGetTopIssuing);
    }


    public LiveData<ApiResource<TDataList<NotePraiseUser>>> fetchPraiseUsers(String topicId, String objectType, String repId, String authkey) {
        // The second argument is always "0"; only the topic, object type, reply id and auth key
        // come from the caller.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getPraiseUsers(AccountManager.getInstance().getAccount().getPuid(), "0", topicId, objectType, repId, authkey);

    }


    public LiveData<ApiResource<TData<PraiseResult>>> praiseNotice(String praiseUrl, String guid, String authKey) {
        // praiseUrl is passed as an ordinary argument to praiseNotice, while the base URL is still
        // the notice URL.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).praiseNotice(AccountManager.getInstance().getAccount().getPuid(), praiseUrl, guid, authKey);
    }

    public LiveData<ApiResource<TDataReaderList>> fetchReaderList(String topicId, String type, String readType, String limit, String start, String attId) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getReaderList(AccountManager.getInstance().getAccount().getPuid(), topicId, type, readType, limit, start, attId);
    }


    public LiveData<ApiResource<TListData<ContactPersonInfo>>> fetchContactList(String classId, String token, String cache, String pageSize, String offset) {
        // pageSize and offset are strings, and no numeric check is made before the request.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getContactList(AccountManager.getInstance().getAccount().getPuid(), classId, token, cache, pageSize, offset);

    }

    public LiveData<ApiResource<TData<TNoticeData>>> fetchNoticeData(String topicId, String classId, String pageSize, String offset, String updateTime, String filterId, String filterName, String is_id2name) {

        // Four trailing values, "20", "0", "10" and "30", are always sent after is_id2name, and
        // callers cannot change them.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl(),true).create(NoticeApi.class).getNoticeData(AccountManager.getInstance().getAccount().getPuid(), topicId, classId, pageSize, offset, updateTime, filterId, filterName, is_id2name, "20", "0", "10", "30");

    }

    public LiveData<ApiResource<TData<String>>> fetchNoticeText(String inform, String topicId) {
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl()).create(NoticeApi.class).getNoticeText(AccountManager.getInstance().getAccount().getPuid(),inform,topicId);
    }


    public LiveData<ApiResource<TData<List<NoticeReadInfo>>>> fetchReadInfoList(String noticeId) {
        // The result wraps a list of NoticeReadInfo directly in TData, and the client comes from
        // the single-argument forBaseUrl.
        return ApiClient.forBaseUrl(GroupUrls.getNoticeUrl()).create(NoticeApi.class).getReadInfoList(AccountManager.getInstance().getAccount().getPuid(),noticeId);
    }
}
