/*
 * Fetches the signed-in account's folder list from the disk server and shows it in a dialog,
 * reporting back through Callback. The request runs asynchronously through Retrofit. A good reply
 * goes on to show, which builds the dialog. A network error, an empty body, a result other than 1
 * or missing data all go to onFailure, which shows a toast with the message and calls onCancel.
 */
package app.core.mobile.clouddisk;

import android.app.Activity;
import android.app.AlertDialog;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import app.common.util.ToastUtils;
import common.network.ApiClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Lets the user pick a folder of their cloud disk.
 */
public class CloudDiskPicker {

    /**
     * The folder picked, with the folder it was picked in; or nothing.
     */
    public interface Callback {
        void onSelected(CloudDiskFile1 originParent, CloudDiskFile1 selected);

        void onCancel();
    }

    interface FolderApi {
        @GET("api/folder/list")
        Call<FolderReply> folders(@Query("puid") String puid);
    }

    static class FolderReply {
        int result;
        String msg;
        Folders data;
    }

    static class Folders {
        CloudDiskFile1 parent;
        List<CloudDiskFile1> list;
    }

    public static void pick(final Activity activity, final Callback callback) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ApiClient.forBaseUrl(CloudDiskSaver.PAN_HOST).create(FolderApi.class).folders(puid)
                .enqueue(new retrofit2.Callback<FolderReply>() {
                    @Override
                    public void onResponse(Call<FolderReply> call, Response<FolderReply> response) {
                        FolderReply reply = response.body();
                        // Anything but result 1 with data counts as a failure. When there is no
                        // body, the HTTP status code, for example "500", becomes the message.
                        if (reply == null || reply.result != 1 || reply.data == null) {
                            onFailure(call, new IllegalStateException(reply == null ? "" + response.code() : reply.msg));
                            return;
                        }
                        show(activity, reply.data, callback);
                    }

                    @Override
                    public void onFailure(Call<FolderReply> call, Throwable t) {
                        // The toast is skipped for a finishing activity, but onCancel still runs,
                        // so the caller still hears of the failure.
                        if (!activity.isFinishing()) {
                            ToastUtils.show(activity, t.getMessage());
                        }
                        callback.onCancel();
                    }
                });
    }

    private static void show(Activity activity, final Folders folders, final Callback callback) {
        // A finishing activity gets no dialog, and neither callback method is called.
        if (activity.isFinishing()) {
            return;
        }
        String[] names = new String[folders.list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = folders.list.get(i).getName();
        }
        // Picking an item passes the folder at that index together with the listed parent.
        // Cancelling the dialog, by a back press or a touch outside, calls onCancel.
        new AlertDialog.Builder(activity)
                .setTitle("保存到云盘")
                .setItems(names, (dialog, which) -> callback.onSelected(folders.parent, folders.list.get(which)))
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }
}
