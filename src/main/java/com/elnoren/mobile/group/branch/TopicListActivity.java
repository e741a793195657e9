package com.elnoren.mobile.group.branch;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry.
 */
public class TopicListActivity extends BaseActivity {
}
