package com.elnoren.mobile.clouddisk.bean;

/**
 * What is handed to the cloud disk service to save: the file.
 */
public class CloudParams {
    private CloudDiskFile1 cloudDiskFile;

    public CloudDiskFile1 getCloudDiskFile() {
        return cloudDiskFile;
    }

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }
}
