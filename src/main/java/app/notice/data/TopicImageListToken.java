/*
 * Captures ArrayList<TopicImage> as a Gson TypeToken, used by NoticeDetailLoader to parse a
 * notice's stored images.
 */
package app.notice.data;

import com.elnoren.mobile.group.TopicImage;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TopicImageListToken extends TypeToken<ArrayList<TopicImage>> {
    public final NoticeDetailLoader loader;

    public TopicImageListToken(NoticeDetailLoader loader){
        this.loader = loader;
    }
}
