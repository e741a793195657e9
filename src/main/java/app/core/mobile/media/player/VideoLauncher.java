package app.core.mobile.media.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a video address in a video player.
 */
public class VideoLauncher {

    /**
     * Only the address is read; the other options are the player screen's and have no use here.
     */
    public static void launch(Activity activity, Object attachment, int from, String url, String title,
                              boolean a, boolean b, boolean c, boolean d, boolean e, Object extra,
                              boolean f, int position, String cid, Object g, Object h, String source) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        activity.startActivity(intent);
    }
}
