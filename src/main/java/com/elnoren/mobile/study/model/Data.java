package com.elnoren.mobile.study.model;

import com.elnoren.mobile.main.branch.model.ResponseResult;

/**
 * Reply envelope: {"result": 1, "msg": "...", "data": ...}.
 */
public class Data<T> extends ResponseResult<T> {
}
