package com.elnoren.mobile.main.branch.ui;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry.
 */
public class YoungsterActivity extends BaseActivity {
}
