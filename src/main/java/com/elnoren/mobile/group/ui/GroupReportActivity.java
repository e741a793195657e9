package com.elnoren.mobile.group.ui;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry.
 */
public class GroupReportActivity extends BaseActivity {
}
