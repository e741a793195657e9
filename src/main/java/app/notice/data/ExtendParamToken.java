/*
 * Captures the ExtendParam type as a Gson TypeToken so NoticeDetailLoader can parse a stored
 * field.
 */
package app.notice.data;

import com.elnoren.mobile.notify.bean.ExtendParam;
import com.google.gson.reflect.TypeToken;

public class ExtendParamToken extends TypeToken<ExtendParam> {
    public final NoticeDetailLoader loader;

    public ExtendParamToken(NoticeDetailLoader loader){
        this.loader = loader;
    }
}
