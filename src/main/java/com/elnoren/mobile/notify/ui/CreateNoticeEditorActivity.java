package com.elnoren.mobile.notify.ui;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry.
 */
public class CreateNoticeEditorActivity extends BaseActivity {
}
