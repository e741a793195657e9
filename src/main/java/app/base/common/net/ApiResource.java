/*
 * Wraps one network value with its Status, reply code, data and error. The three static factories
 * decide which fields each state fills, and the is-methods read the state back. handleError turns
 * an error into a toast through the application context.
 */
package app.base.common.net;

import com.elnoren.library.network.Status;

import app.base.runtime.AppRuntime;
import app.common.util.ToastUtils;
import app.support.http.ResponseHelper;

/**
 * A value loaded from the network with its state: loading, done with data, or failed with an
 * error.
 */
public class ApiResource<T> {
    public final Status status;
    public final int code;
    public final T data;
    public final Throwable error;

    public ApiResource(Status status, int code, T data, Throwable error) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.error = error;
    }

    public static <T> ApiResource<T> loading(T data) {
        return new ApiResource<>(Status.LOADING, 0, data, null);
    }

    public static <T> ApiResource<T> success(int code, T data) {
        return new ApiResource<>(Status.SUCCESS, code, data, null);
    }

    public static <T> ApiResource<T> error(int code, Throwable error) {
        // An error never carries data, so data is always null in this state.
        return new ApiResource<>(Status.ERROR, code, null, error);
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    /**
     * Any state other than LOADING counts as finished, so both success and error do.
     */
    public boolean isFinished() {
        return !isLoading();
    }

    /**
     * Shows a failed request's message; nothing for any other state.
     */
    public void handleError() {
        if (isError()) {
            // The message comes from the stored Throwable through ResponseHelper, and
            // String.valueOf turns whatever it gives into text for the toast.
            ToastUtils.show(AppRuntime.getInstance().getContext(), String.valueOf(ResponseHelper.getErrorMessage(error)));
        }
    }
}
