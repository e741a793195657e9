/*
 * Image view whose loadImage passes the URL, this view and its context to BitmapSaver.display;
 * beyond that it behaves as a plain AppCompatImageView.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.util.common.BitmapSaver;

public class ImageDomView extends AppCompatImageView {

    public ImageDomView(Context context) {
        super(context);
    }

    public ImageDomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImage(String url) {
        BitmapSaver.display(getContext(), url, this);
    }
}
