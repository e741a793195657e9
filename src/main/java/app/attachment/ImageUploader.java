package app.attachment;

import com.fanzhou.loader.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import app.base.runtime.AppRuntime;
import cloud.evvelor.UploadTask;

/**
 * Uploads pictures to the cloud disk.
 */
public class ImageUploader {

    public interface ImageUploadCallback {
        void onSuccess(List<String> ids);

        void onFail(String errorMsg);
    }

    /**
     * Uploads the picture on the calling thread and returns the id the server gave it, or "".
     */
    public static String upload(int priority, File file) {
        Result result = new UploadTask(file, AppRuntime.getInstance().getContext(), 0, priority).upload();
        if (result.getRawData() == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(result.getRawData());
            JSONObject data = json.optJSONObject("data");
            return json.optBoolean("result") && data != null ? data.optString("objectId") : "";
        } catch (JSONException e) {
            return "";
        }
    }
}
