package app.base.main.course.repository;

import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.io.IOException;

import app.base.runtime.AppRuntime;
import common.network.converter.ResponseConverter;
import okhttp3.ResponseBody;

/**
 * Reads a reply {"result": 1, "msg": "...", "data": {...}} into a Result: its status, message,
 * raw text and data.
 */
public class ResultConverter implements ResponseConverter<Result> {
    @Override
    public Result convert(ResponseBody body) throws IOException {
        Result result = new Result();
        result.setRawData(body.string());
        DataParser.parseObject(AppRuntime.getInstance().getContext(), result, Object.class);
        return result;
    }
}
