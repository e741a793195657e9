package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.webapp.WebViewerParams;

import app.core.base.activity.BaseActivity;

/**
 * Shows the page of its "webViewerParams" under a toolbar with the page's title.
 */
public class WebAppViewerActivity extends BaseActivity {

    public CToolbar toolbar;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new CToolbar(this, null);
        toolbar.setOnActionClickListener((bar, v) -> finish());
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(params.isScalability());
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (params.getTitle() != null) {
            toolbar.setTitle(params.getTitle());
        }
        webView.loadUrl(params.getUrl());
    }
}
