/*
 * Keeps one default-configured Gson in a static field for all callers; the Type overload of
 * fromJson lets callers parse generic types.
 */
package app.util.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's shared Gson.
 */
public class GsonHolder {

    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
