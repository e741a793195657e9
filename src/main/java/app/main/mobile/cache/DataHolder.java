package app.main.mobile.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large for an Intent over to the next screen, by key.
 */
public class DataHolder {
    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }
}
