/*
 * Hosts a single fragment chosen by the launching Intent, putting it in the activity's content
 * area.
 */
package com.elnoren.library.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.core.base.activity.BaseActivity;

/**
 * Shows the fragment class given under "fragment" with the arguments given under "extras".
 */
public class FragmentContainerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing again would rebuild it.
        if (savedInstanceState == null) {
            Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra("fragment");
            // A missing "fragment" extra makes getName throw a NullPointerException; a missing
            // "extras" bundle just leaves the fragment without arguments.
            Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), getIntent().getBundleExtra("extras"));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
