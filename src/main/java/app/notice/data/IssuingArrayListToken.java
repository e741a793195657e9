/*
 * Captures ArrayList<IssuingArray> as a Gson TypeToken, whose getType() NoticeDetailLoader uses to
 * parse the stored issuing array.
 */
package app.notice.data;

import com.elnoren.mobile.notify.IssuingArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class IssuingArrayListToken extends TypeToken<ArrayList<IssuingArray>> {
    public final NoticeDetailLoader loader;

    public IssuingArrayListToken(NoticeDetailLoader loader){
        this.loader = loader;
    }
}
