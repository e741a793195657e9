/*
 * Builds the GET addresses of a note's detail on the note server. A note is found either by its
 * id, with its content type, type, version and width, or by the source it was made from. The ids
 * and the signed-in user's puid are URL-encoded before they go into the query.
 */
package mobile;

import android.content.Context;
import android.net.Uri;

import com.elnoren.study.account.AccountManager;

import app.misavio.GroupUrls;

/**
 * Addresses of a note's detail: by its id, or by the source it was made from.
 */
public class UrlBuilder {

    public static String buildNoteUrl(Context context, String noteId, int contentType, int type, int version, int width) {
        return GroupUrls.getNoteUrl() + "apis/note/getNote?cid=" + Uri.encode(noteId) + "&contentType=" + contentType
                + "&type=" + type + "&version=" + version + "&width=" + width + "&puid=" + puid();
    }

    public static String buildSourceUrl(Context context, String sourceId, int contentType, int width) {
        return GroupUrls.getNoteUrl() + "apis/note/getNote?sourceId=" + Uri.encode(sourceId) + "&contentType=" + contentType
                + "&width=" + width + "&puid=" + puid();
    }

    /**
     * Reads the current account on each call, so every address carries whichever user is signed in
     * at that moment.
     */
    private static String puid() {
        return Uri.encode(AccountManager.getInstance().getAccount().getPuid());
    }
}
