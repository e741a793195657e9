package app.core.base.handler;

import android.content.Context;

import com.elnoren.study.screencast.ClassCastScreenManager;

/**
 * Takes the URL of the screen a cast goes to and keeps it for the signed-in account, where the
 * cast manager loads it again.
 */
public class CastUrlHandler {
    public static void handle(Context context, String castUrl) {
        ClassCastScreenManager.getInstance().saveCastUrl(context, castUrl);
    }
}
