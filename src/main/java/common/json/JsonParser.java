package common.json;

import java.lang.reflect.Type;

import app.util.json.GsonHolder;

/**
 * JSON text to beans, with the app's Gson.
 */
public class JsonParser {

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonHolder.get().fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GsonHolder.get().fromJson(json, type);
    }
}
