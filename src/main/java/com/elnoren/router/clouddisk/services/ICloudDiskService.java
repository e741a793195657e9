package com.elnoren.router.clouddisk.services;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.elnoren.mobile.clouddisk.bean.CloudParams;

/**
 * The cloud disk module's service, found through ARouter: saves a file into the user's disk.
 */
public interface ICloudDiskService extends IProvider {

    void saveFile(Activity activity, CloudParams params);
}
