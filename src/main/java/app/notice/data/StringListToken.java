/*
 * Captures ArrayList<String> as a Gson TypeToken, used by NoticeDetailLoader to parse stored
 * recipient names.
 */
package app.notice.data;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class StringListToken extends TypeToken<ArrayList<String>> {
    public final NoticeDetailLoader loader;

    public StringListToken(NoticeDetailLoader loader){
        this.loader = loader;
    }
}
