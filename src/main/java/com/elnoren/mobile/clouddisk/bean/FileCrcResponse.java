package com.elnoren.mobile.clouddisk.bean;

/**
 * A file's CRC.
 */
public class FileCrcResponse extends CloudResponse<String> {
}
