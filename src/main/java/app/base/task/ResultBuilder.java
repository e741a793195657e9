package app.base.task;

import android.content.Context;

import com.fanzhou.to.TDataList;

/**
 * Builds failed results.
 */
public class ResultBuilder {

    /**
     * A failed result with the message, or else the error's message.
     */
    public static TDataList<String> buildError(Context context, Throwable error, String message) {
        TDataList<String> result = new TDataList<>();
        result.setResult(0);
        result.setErrorMsg(message != null ? message : error != null ? error.getMessage() : null);
        return result;
    }
}
