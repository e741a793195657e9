/*
 * Builds its screen in code from the WebViewerParams passed under the "webViewerParams" extra. The
 * screen is a toolbar whose action button closes it, above a JavaScript-enabled WebView that fills
 * the rest. With no POST fields the page is loaded by GET; otherwise the fields are URL-encoded
 * into a form body and posted to the same URL.
 */
package com.elnoren.mobile.webapp.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.webapp.WebViewerParams;

import app.core.base.activity.BaseActivity;

import java.util.Map;

/**
 * Shows the page of its "webViewerParams" under a toolbar with the page's title; a page with POST
 * fields is loaded by posting them as a form.
 */
public class WebAppViewerActivity extends BaseActivity {

    public CToolbar toolbar;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, since every later step reads params without a null check.
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new CToolbar(this, null);
        toolbar.setOnActionClickListener((bar, v) -> finish());
        // Fixed 48 dp toolbar height; on a density of 3.0 this is 144 px.
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(params.isScalability());
        // Height 0 with weight 1 lets the WebView take all the height left under the toolbar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (params.getTitle() != null) {
            toolbar.setTitle(params.getTitle());
        }
        if (params.getPostFields() == null || params.getPostFields().isEmpty()) {
            webView.loadUrl(params.getUrl());
        } else {
            // Uri.Builder serves only to encode the fields: {a=1, b=x y} gives the body
            // "a=1&b=x%20y", in the map's iteration order.
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> field : params.getPostFields().entrySet()) {
                form.appendQueryParameter(field.getKey(), field.getValue());
            }
            webView.postUrl(params.getUrl(), form.build().getEncodedQuery().getBytes());
        }
    }
}
