package com.elnoren.mobile.login.ui;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry.
 */
public class LoginInfoActivity extends BaseActivity {
}
