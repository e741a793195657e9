package app.attachment;

import app.util.json.GsonHolder;

/**
 * Copies beans through their JSON.
 */
public class JsonMapper {

    /**
     * A copy of the object and everything it holds, of the object's own class; null for null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T object) {
        return object == null ? null : (T) GsonHolder.get().fromJson(GsonHolder.toJson(object), object.getClass());
    }
}
