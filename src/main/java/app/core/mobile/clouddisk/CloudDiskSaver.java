/*
 * Sends save and upload requests to the disk server for the signed-in account and turns each reply
 * into a toast or an ErrorCallback. saveAttachment and saveDiskFile post a form that names an
 * existing object by its ids, along with the target folder's resid and the origin parent's resid,
 * which is empty when there is none. saveFile sends a device file as the request body. All three
 * build a fresh Retrofit service from PAN_HOST and share Reply for the outcome.
 */
package app.core.mobile.clouddisk;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.study.account.AccountManager;

import java.io.File;

import app.common.util.ToastUtils;
import common.network.ApiClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Saves into a folder of the user's cloud disk: an attachment already on the server, or a file
 * of the device.
 */
public class CloudDiskSaver {

    public static final String PAN_HOST = "https://disk.service.example/";

    /**
     * A save that failed: the server's result code and message.
     */
    public interface ErrorCallback {
        void onError(int resultCode, String errorMsg);
    }

    interface SaveApi {
        @FormUrlEncoded
        @POST("api/file/save")
        Call<SaveReply> save(@Field("puid") String puid, @Field("objectId") String objectId, @Field("resid") String resid,
                             @Field("name") String name, @Field("folderId") String folderId, @Field("parentId") String parentId);

        /**
         * The file goes as a raw octet-stream body, with puid, name and folder in the query string
         * rather than in a form.
         */
        @POST("api/file/upload")
        Call<SaveReply> upload(@Query("puid") String puid, @Query("name") String name, @Query("folderId") String folderId,
                               @Body RequestBody file);
    }

    static class SaveReply {
        int result;
        String msg;
    }

    private static CloudDiskSaver instance;

    /**
     * The first call creates the single instance under the class lock; the context argument plays
     * no part.
     */
    public static synchronized CloudDiskSaver getInstance(Context context) {
        if (instance == null) {
            instance = new CloudDiskSaver();
        }
        return instance;
    }

    private SaveApi api() {
        return ApiClient.forBaseUrl(PAN_HOST).create(SaveApi.class);
    }

    /**
     * Read on each request, so a save uses whichever account is signed in at that moment.
     */
    private static String puid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    public void saveAttachment(Activity activity, Attachment attachment, CloudDiskFile1 originParent,
                               CloudDiskFile1 selected, ErrorCallback errorCallback) {
        // The ids and the file title come from the attachment's video part, not from the
        // attachment itself.
        AttVideo video = attachment.getAtt_video();
        api().save(puid(), video.getObjectId2(), video.getResid(), video.getFileTitle(), selected.getResid(),
                originParent == null ? "" : originParent.getResid()).enqueue(new Reply(activity, errorCallback));
    }

    /**
     * Saves a file already on the disk server (an exported note, say) into the folder selected.
     */
    public void saveDiskFile(Activity activity, CloudDiskFile1 file, CloudDiskFile1 originParent, CloudDiskFile1 selected,
                             ErrorCallback errorCallback) {
        api().save(puid(), file.getObjectId(), file.getResid(), file.getName(), selected.getResid(),
                originParent == null ? "" : originParent.getResid()).enqueue(new Reply(activity, errorCallback));
    }

    public void saveFile(Activity activity, File file, CloudDiskFile1 originParent, CloudDiskFile1 selected,
                         ErrorCallback errorCallback) {
        // OkHttp reads the file when the call is sent, not here, so the file has to still exist at
        // that point.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        api().upload(puid(), file.getName(), selected.getResid(), body).enqueue(new Reply(activity, errorCallback));
    }

    /**
     * Says the file is saved, or hands the error to the caller.
     */
    static class Reply implements retrofit2.Callback<SaveReply> {
        final Activity activity;
        final ErrorCallback errorCallback;

        Reply(Activity activity, ErrorCallback errorCallback) {
            this.activity = activity;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onResponse(Call<SaveReply> call, Response<SaveReply> response) {
            SaveReply reply = response.body();
            // Only result 1 counts as saved. Anything else, or no parsed body, goes to the error
            // callback if one was given.
            if (reply != null && reply.result == 1) {
                ToastUtils.show(activity, "已保存到云盘");
            } else if (errorCallback != null) {
                // With no body, the HTTP status and its reason phrase are passed instead, for
                // example 404 and its message; otherwise the server's own result and msg are
                // passed.
                errorCallback.onError(reply == null ? response.code() : reply.result, reply == null ? response.message() : reply.msg);
            }
        }

        @Override
        public void onFailure(Call<SaveReply> call, Throwable t) {
            if (errorCallback != null) {
                // Network and parse failures report code -1 with the exception's message.
                errorCallback.onError(-1, t.getMessage());
            }
        }
    }
}
