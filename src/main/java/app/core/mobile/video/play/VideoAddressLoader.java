/*
 * Picks an object id from the attachment's video, cloud-disk or note-video part, taking the first
 * one present. It requests the address record with that id and the account's puid, and hands the
 * plain, HD, SD and MD addresses to the callback set beforehand. When no callback is set or the
 * activity is finishing, the reply is dropped; otherwise a bad reply or a failed request goes to
 * onError.
 */
package app.core.mobile.video.play;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.AccountManager;

import app.misavio.ServerUrls;
import common.network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Looks up the addresses of a video attachment: the plain one and the HD, SD and MD ones.
 */
public class VideoAddressLoader {

    /**
     * The addresses, in the order plain, HD, SD, MD; or an error.
     */
    public interface Callback {
        void onSuccess(String url, String hdUrl, String sdUrl, String mdUrl);

        void onError();
    }

    interface AddressApi {
        @GET("api/video/address")
        Call<AddressReply> address(@Query("objectid") String objectId, @Query("puid") String puid);
    }

    static class AddressReply {
        int result;
        String msg;
        Address data;
    }

    static class Address {
        String url;
        String hd;
        String sd;
        String md;
    }

    /**
     * Read when the reply arrives, so a callback set after load() but before the reply still hears
     * it.
     */
    private Callback callback;

    public VideoAddressLoader(Activity activity) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void load(final Activity activity, Attachment attachment) {
        // An attachment with none of the three parts sends an empty objectid.
        String objectId = "";
        // The order sets precedence: an attachment with both a video and a cloud-disk part uses
        // the video's getObjectId2.
        if (attachment.getAtt_video() != null) {
            objectId = attachment.getAtt_video().getObjectId2();
        } else if (attachment.getAtt_clouddisk() != null) {
            objectId = attachment.getAtt_clouddisk().getFileId();
        } else if (attachment.getAtt_noteVideo() != null) {
            objectId = attachment.getAtt_noteVideo().getObjectId2();
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClient.forBaseUrl(ServerUrls.MOBILE_LEARN_HOST).create(AddressApi.class).address(objectId, puid)
                .enqueue(new retrofit2.Callback<AddressReply>() {
                    @Override
                    public void onResponse(Call<AddressReply> call, Response<AddressReply> response) {
                        // Checked at reply time; a finishing activity hears neither success nor
                        // error.
                        if (callback == null || activity.isFinishing()) {
                            return;
                        }
                        AddressReply reply = response.body();
                        // Example: {"result":1,"data":{"url":"u"}} calls onSuccess("u", null,
                        // null, null); a result of 0 or a missing data calls onError.
                        if (reply != null && reply.result == 1 && reply.data != null) {
                            callback.onSuccess(reply.data.url, reply.data.hd, reply.data.sd, reply.data.md);
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onFailure(Call<AddressReply> call, Throwable t) {
                        // Network errors and cancelled calls take this path.
                        if (callback != null && !activity.isFinishing()) {
                            callback.onError();
                        }
                    }
                });
    }
}
