package com.elnoren.mobile.note.ui;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry.
 */
public class CreateNoteActivity extends BaseActivity {
}
