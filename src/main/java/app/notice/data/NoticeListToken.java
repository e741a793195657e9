/*
 * Captures ArrayList<NoticeInfo> as a Gson TypeToken, used by NoticeDetailLoader to parse a
 * notice's stored replies.
 */
package app.notice.data;

import com.elnoren.mobile.notify.NoticeInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class NoticeListToken extends TypeToken<ArrayList<NoticeInfo>> {
    public final NoticeDetailLoader loader;

    public NoticeListToken(NoticeDetailLoader loader){
        this.loader = loader;
    }
}
