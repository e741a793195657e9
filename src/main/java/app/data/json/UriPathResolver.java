package app.data.json;

import org.json.JSONArray;

/**
 * A JSON array of URLs, written as the "urls" value of a cast command.
 */
public class UriPathResolver extends JSONArray {
    public void add(String url) {
        put(url);
    }
}
