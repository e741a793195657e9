/*
 * Builds request URLs by joining fixed host prefixes and encoding each text argument with
 * Uri.encode. Most note requests go through noteApi, which adds the signed-in account's puid; the
 * other URLs take puid as an argument or carry none.
 */
package app.url;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;

import app.misavio.GroupUrls;
import app.misavio.ServerUrls;

/**
 * Addresses of the app's server requests.
 */
public class ApiUrls {

    public static String extendUserInfoUrl(String puid) {
        return ServerUrls.PASSPORT_HOST + "api/userinfo/extend?puid=" + Uri.encode(puid);
    }

    public static String authShowUrl() {
        return ServerUrls.PASSPORT_HOST + "realname/show";
    }

    public static String checkVersionUrl(String puid, String version) {
        // platform is always android; puid and version are encoded.
        return ServerUrls.MOBILE_LEARN_HOST + "app/version/check?puid=" + Uri.encode(puid)
                + "&version=" + Uri.encode(version) + "&platform=android";
    }

    public static String buildTopicsPageUrl(String bbsid, String fid, String filterId) {
        // fid is sent under the name folderId.
        return GroupUrls.getGroupWebUrl() + "pc/topic/topiclist/index?bbsid=" + Uri.encode(bbsid)
                + "&folderId=" + Uri.encode(fid) + "&filterId=" + Uri.encode(filterId);
    }

    /**
     * Appends puid with & when the path already has a query and with ? otherwise. Example:
     * "note/praise?cid=5" gives the note host + "apis/note/praise?cid=5&puid=" + the encoded puid.
     */
    private static String noteApi(String path) {
        return GroupUrls.getNoteUrl() + "apis/" + path + (path.contains("?") ? "&" : "?") + "puid="
                + Uri.encode(AccountManager.getInstance().getAccount().getPuid());
    }

    public static String getPraiseUrl(Context context, String noteId) {
        return noteApi("note/praise?cid=" + Uri.encode(noteId));
    }

    public static String getUnpraiseUrl(Context context, String noteId) {
        return noteApi("note/unpraise?cid=" + Uri.encode(noteId));
    }

    public static String getPraiseReplyUrl(String uuid) {
        return noteApi("reply/praise?uuid=" + Uri.encode(uuid));
    }

    public static String getUnpraiseReplyUrl(String uuid) {
        return noteApi("reply/unpraise?uuid=" + Uri.encode(uuid));
    }

    public static String buildDeleteReplyUrl(String uuid) {
        return noteApi("reply/delete?uuid=" + Uri.encode(uuid));
    }

    /**
     * Where a reply stands in its note's reply list.
     */
    public static String buildCurNoteReplyUrl(String puid, int replyId, String parentId, String noteId) {
        // Unlike the noteApi builders, this one uses the caller's puid rather than the account's,
        // and replyId is an int, so it goes in unencoded.
        return GroupUrls.getNoteUrl() + "apis/reply/position?puid=" + Uri.encode(puid) + "&replyId=" + replyId
                + "&parentId=" + Uri.encode(parentId) + "&cid=" + Uri.encode(noteId);
    }

    public static String getNoteDetailUrl(Context context, String noteId) {
        // A width of 1080 goes with every detail request; NoteInfoRepository fetches this address.
        return noteApi("note/getNote?cid=" + Uri.encode(noteId) + "&width=1080");
    }

    public static String teachPlanUrl(String courseId, String bookId) {
        return noteApi("teachplan/get?courseId=" + Uri.encode(courseId) + "&bookId=" + Uri.encode(bookId));
    }

    public static String getRewardUrl() {
        // Has no query, so no puid is added.
        return GroupUrls.getNoteUrl() + "reward/index";
    }

    public static String getClassHomeUrl(String classId) {
        return ServerUrls.MOBILE_LEARN_HOST + "class/home?classId=" + Uri.encode(classId);
    }

    public static String getCourseHomeUrl(String courseId) {
        return ServerUrls.MOBILE_LEARN_HOST + "course/home?courseId=" + Uri.encode(courseId);
    }
}
