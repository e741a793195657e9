package com.elnoren.mobile.clouddisk.bean;

/**
 * The zip made of some resources.
 */
public class CloudZipResponse extends CloudResponse<CloudDiskFile1> {
}
