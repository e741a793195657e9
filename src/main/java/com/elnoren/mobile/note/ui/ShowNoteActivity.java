package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.core.base.activity.BaseActivity;
import app.core.base.activity.MessageReceiverHost;
import app.core.common.app.ClassChangeListener;
import note.detail.NoteDetailFragment;

/**
 * Shows one note: holds NoteDetailFragment with this screen's Intent extras as its arguments
 * (noteId, teachPlanId, uuid, from, ...), hands back presses to it and the results of requests
 * started on this screen, and passes what pages started here send back (such as a class change)
 * on to its message receivers.
 */
public class ShowNoteActivity extends BaseActivity implements MessageReceiverHost {

    private NoteDetailFragment fragment;
    private final List<ClassChangeListener> receivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = NoteDetailFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            fragment = (NoteDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    /**
     * The fragment also backs out from inside onCreateView (no note id, signed out), while the
     * fragment manager is executing; FragmentActivity's own back would pop the back stack there
     * and throw, so an allowed back finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (fragment == null || fragment.onBackPressed()) {
            finish();
        }
    }

    /**
     * Requests the fragment started itself come back to it through super (their codes carry the
     * fragment's index above the low 16 bits); those started on this screen are handed on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            for (ClassChangeListener receiver : new ArrayList<>(receivers)) {
                receiver.onDataReceived(this, requestCode, data == null ? null : data.getExtras());
            }
        }
    }

    @Override
    public void addMessageReceiver(ClassChangeListener receiver) {
        receivers.add(receiver);
    }

    @Override
    public void removeMessageReceiver(ClassChangeListener receiver) {
        receivers.remove(receiver);
    }
}
