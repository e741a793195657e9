package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry: the person to ask for friendship,
 * started for a result under the caller's request code.
 */
public class ValidateFriendActivity extends BaseActivity {

    public static void start(Activity activity, int requestCode, String puid, boolean isSystemPerson) {
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra("puid", puid);
        intent.putExtra("isSystemPerson", isSystemPerson);
        activity.startActivityForResult(intent, requestCode);
    }
}
