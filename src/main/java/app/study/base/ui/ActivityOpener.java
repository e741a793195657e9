package app.study.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the app's screen declared for a route (an intent action); a route no screen declares
 * opens nothing.
 */
public class ActivityOpener {

    public static boolean open(Context context, String route) {
        return open(context, route, null);
    }

    public static boolean open(Context context, String route, Bundle extras) {
        Intent intent = new Intent(route).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (route == null || route.isEmpty() || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
