package com.elnoren.mobile.clouddisk.bean;

/**
 * A folder's listing.
 */
public class CloudListResponse extends CloudResponse<java.util.List<CloudDiskFile1>> {
}
