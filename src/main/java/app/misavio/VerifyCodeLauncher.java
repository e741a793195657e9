/*
 * Reads a server error response. When it carries an error, it opens VerifyCodeActivity with the
 * description, unlock form path, form code name and image URL as extras. When no image URL is
 * given, it shows the description as a toast instead. Parsing is handed to TaskRunner as a Task.
 */
package app.misavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.misavio.aphone.ui.VerifyCodeActivity;

import app.main.shared.util.Task;
import app.main.shared.util.TaskRunner;

import base.text.StringUtils2;
import app.common.util.ToastUtils;

import org.json.JSONObject;

/**
 * 解析错误信息并启动验证码界面
 */
public class VerifyCodeLauncher {

    /**
     * Passed to startActivityForResult, so callers match on it in onActivityResult.
     */
    public static final int VERIFY_REQUEST_CODE = 0x6878;

    /**
     * 启动验证界面
     */
    public static void launchVerify(final Context context, String result) {
        // Never requests a result.
        launchVerifyAsync(context, result, false);
    }


    /**
     * 通过任务解析返回结果并启动验证界面
     */
    public static void launchVerifyAsync(final Context context, final String result, final boolean forResult) {
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                // Text that is not valid JSON makes the JSONObject constructor throw out of run(),
                // so neither a screen nor a toast appears.
                showVerifyFromJson(context, new JSONObject(result), forResult);
            }
        });
    }


    public static void showVerifyFromJson(Context context, JSONObject obj, boolean forResult) {
        // A response without a non-empty "error" field does nothing.
        if (!StringUtils2.isEmpty(obj.optString("error"))) {
            String description = obj.optString("error_description");
            String path = obj.optString("unlock_form_path");
            String name = obj.optString("unlock_form_ucodename");
            String url = obj.optString("verify_png_path");

            Intent i = new Intent(context, VerifyCodeActivity.class);
            i.putExtra("description", description);
            i.putExtra("path", path);
            i.putExtra("imgUrl", url);
            i.putExtra("name", name);
            if(!StringUtils2.isEmpty(url)) {
                if(context instanceof Activity) {
                    if(forResult) {
                        ((Activity) context).startActivityForResult(i, VERIFY_REQUEST_CODE);
                    } else {
                        context.startActivity(i);
                    }
                } else {
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity,
                    // and forResult is ignored in that case.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }else{
                // Without an image URL no verification screen opens; only the description is
                // shown.
                ToastUtils.show(context,description);
            }
        }
    }


}
