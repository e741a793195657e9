package com.elnoren.mobile.clouddisk.bean;

import com.elnoren.mobile.main.branch.model.ResponseResult;

/**
 * The cloud disk's reply: the common envelope, a result (1 is success), a message and the data.
 */
public class CloudResponse<T> extends ResponseResult<T> {
}
