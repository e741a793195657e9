package common.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a response body into the value a service method returns.
 */
public interface ResponseConverter<T> {
    T convert(ResponseBody body) throws IOException;
}
