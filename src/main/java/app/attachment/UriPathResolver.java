package app.attachment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The file path behind a Uri.
 */
public class UriPathResolver {

    /**
     * A file Uri's path, or a content Uri's "_data" column; "" when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                return path == null ? "" : path;
            }
        } catch (RuntimeException e) {
            // no such column: no path
        }
        return "";
    }
}
