package common.json;

import java.lang.reflect.Type;

import app.util.json.GsonHolder;

/**
 * JSON to beans through the shared Gson.
 */
public class JsonParser {

    public static <T> T fromJson(String json, Type type) {
        return GsonHolder.get().fromJson(json, type);
    }
}
