package com.elnoren.mobile.webapp.ui;

/**
 * The common web viewer: shows the page of its "webViewerParams" as WebAppViewerActivity does.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
