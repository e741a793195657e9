package app.video.loader;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.clouddisk.CloudObject;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import app.util.json.GsonHolder;
import cloud.belrafen.service.CloudDiskService;

/**
 * Looks up a note video's file on the cloud disk and hands it, with its JSON, to the callback.
 */
public class NoteVideoLoader {

    public interface Callback {
        void onError();

        void onLoaded(String noteVideoJson, CloudObject cloudObject);
    }

    private Callback callback;

    public NoteVideoLoader(Context context) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The file is found by its object id; the resource id is not needed for that.
     */
    public void load(Context context, String resid, String objectId2) {
        NoteCalls.observe(context, CloudDiskService.getInstance().getCloudObject(objectId2, "", 1),
                new Observer<ApiResource<CloudObject>>() {
                    @Override
                    public void onChanged(ApiResource<CloudObject> resource) {
                        if (callback == null || resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccess()) {
                            callback.onLoaded(GsonHolder.toJson(resource.data), resource.data);
                        } else {
                            callback.onError();
                        }
                    }
                });
    }
}
