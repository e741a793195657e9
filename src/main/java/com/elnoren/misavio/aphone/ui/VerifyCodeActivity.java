package com.elnoren.misavio.aphone.ui;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry.
 */
public class VerifyCodeActivity extends BaseActivity {
}
