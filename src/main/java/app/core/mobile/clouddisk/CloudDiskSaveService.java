package app.core.mobile.clouddisk;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.router.clouddisk.services.ICloudDiskService;

import app.common.util.ToastUtils;

/**
 * The cloud disk module's service that other modules find through ARouter: saves a file that is
 * on the disk server into a folder the user picks.
 */
@Route(path = "/clouddisk/service")
public class CloudDiskSaveService implements ICloudDiskService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void saveFile(final Activity activity, final CloudParams params) {
        CloudDiskPicker.pick(activity, new CloudDiskPicker.Callback() {
            @Override
            public void onSelected(CloudDiskFile1 originParent, CloudDiskFile1 selected) {
                CloudDiskSaver.getInstance(activity).saveDiskFile(activity, params.getCloudDiskFile(), originParent, selected,
                        (resultCode, errorMsg) -> ToastUtils.show(activity, errorMsg));
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
