package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.content.Intent;

import app.core.base.activity.BaseActivity;

/**
 * A screen the app opens; this project holds only its entry: the class, the course and the
 * caller's type.
 */
public class ClassTaskActivity extends BaseActivity {

    public static void start(Context context, String classId, String courseId, int type) {
        Intent intent = new Intent(context, ClassTaskActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
