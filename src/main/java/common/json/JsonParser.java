package common.json;

import com.google.gson.Gson;

import app.util.json.GsonHolder;

/**
 * Reads JSON into beans with the app's shared Gson.
 */
public class JsonParser {
    public static <T> T fromJson(String json, Class<T> type) {
        return GsonHolder.get().fromJson(json, type);
    }

    public static Gson getGson() {
        return GsonHolder.get();
    }
}
