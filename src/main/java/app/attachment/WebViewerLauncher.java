/*
 * Opens WebAppCommonViewer for a URL. The shorter overloads supply no title and landscape off, and
 * each one ends in the four-argument version.
 */
package app.attachment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

/**
 * 通用跳转web页面的统一入口
 * 统一以WebViewerParams作为跳转参数
 */

public class WebViewerLauncher {
    public static void startWebViewer(final Context context, String url) {
        startWebViewer(context, url, false);
    }

    public static void startWebViewer(final Context context, String url, boolean landscape) {
        startWebViewer(context, null, url, landscape);
    }

    public static void startWebViewer(final Context context, String title, String url) {
        startWebViewer(context, title, url, false);
    }

    /**
     * A null or empty title is left unset, and the client-tool and close-button flags are always
     * 1. The params travel under the "webViewerParams" extra. No new-task flag is added, so the
     * context should be an Activity.
     */
    public static void startWebViewer(final Context context, String title, String url, boolean landscape) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        if (!TextUtils.isEmpty(title)) {
            params.setTitle(title);
        }
        params.setUseClientTool(1);
        params.setCanLandscape(landscape);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
