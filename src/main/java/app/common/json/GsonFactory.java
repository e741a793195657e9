package app.common.json;

import com.google.gson.Gson;

/**
 * Makes a new Gson for each caller.
 */
public class GsonFactory {
    public static Gson create() {
        return new Gson();
    }
}
