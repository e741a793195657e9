package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.webkit.WebLink;

/**
 * The app's WebHandler: opens a link in the web viewer with the link's url, title, POST fields and
 * toolbar type. Gives back the url it opened.
 */
public class AppWebHandler extends NullWebHandler {
    @Override
    public String open(Context context, WebLink link) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(link.getUrl());
        params.setTitle(link.getTitle());
        params.setPostFields(link.getPostFields());
        params.setToolbarType(link.getToolbarType());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return link.getUrl();
    }
}
