/*
 * A WebView that holds two public settings, the richPaste flag (also returned by isRichPaste) and
 * a DragTouchHelper set through setDragTouchHelperListener; both start false and null until
 * assigned.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.core.mobile.note.detail.DragTouchHelper;

/**
 * The rich-text editor's WebView: pastes rich text when richPaste is on.
 */
public class EditorWebView extends WebView {
    public boolean richPaste;
    public DragTouchHelper dragTouchHelper;

    public EditorWebView(Context context) {
        super(context);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragTouchHelperListener(DragTouchHelper helper) {
        this.dragTouchHelper = helper;
    }

    public boolean isRichPaste() {
        return richPaste;
    }
}
