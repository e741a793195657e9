/*
 * Fills a Result from its raw JSON reply. It sets the status from "result", the message from "msg"
 * or "errorMsg", and the data from the "data" object deserialised by Gson into the given class.
 */
package com.fanzhou.loader;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Parses a loader's raw reply, {"result": 1, "msg": "...", "data": {...}}, into its Result.
 */
public class DataParser {

    @SuppressWarnings("unchecked")
    public static void parseObject(Context context, Result result, Class<?> clazz) {
        // With no raw reply, the Result keeps whatever status and message it already had.
        if (result.getRawData() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result.getRawData());
            result.setStatus(json.optInt("result"));
            // "msg" is preferred. If it is absent, "errorMsg" is used, and if both are absent the
            // message is null.
            result.setMessage(json.optString("msg", json.optString("errorMsg", null)));
            JSONObject data = json.optJSONObject("data");
            // When "data" is missing or is not an object, such as an array, the data stays unset.
            if (data != null) {
                result.setData(new Gson().fromJson(data.toString(), clazz));
            }
        } catch (Exception e) {
            // Any JSON or Gson failure marks the result as failed and keeps the exception text.
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }
}
