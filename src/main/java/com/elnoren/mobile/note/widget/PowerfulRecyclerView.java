/*
 * A RecyclerView with the three standard view constructors, so it can be built in code, inflated
 * from XML, or inflated with a style; it adds no behaviour of its own.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The note page's list of body rows and replies.
 */
public class PowerfulRecyclerView extends RecyclerView {

    public PowerfulRecyclerView(Context context) {
        super(context);
    }

    public PowerfulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerfulRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
