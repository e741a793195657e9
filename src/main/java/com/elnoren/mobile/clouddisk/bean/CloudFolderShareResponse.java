package com.elnoren.mobile.clouddisk.bean;

/**
 * A folder's share link.
 */
public class CloudFolderShareResponse extends CloudResponse<String> {
}
