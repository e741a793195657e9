package com.elnoren.mobile.settings;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry.
 */
public class VersionUpgradActivity extends BaseActivity {
}
