package common.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import app.util.json.GsonHolder;

/**
 * Reads JSON into beans with the app's shared Gson.
 */
public class JsonParser {
    public static <T> T fromJson(String json, Type type) {
        return GsonHolder.get().fromJson(json, type);
    }

    public static Gson getGson() {
        return GsonHolder.get();
    }

}
