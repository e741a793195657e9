/*
 * Base FrameLayout for a view that renders one attachment of a page and keeps the AttachmentDom it
 * shows; the constructors only pass through. The model is set through setAttachmentDom, which a
 * subclass such as VideoDomView overrides to refresh its content.
 */
package com.elnoren.webkit.layer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elnoren.webkit.layer.bean.AttachmentDom;

public class AttachmentDomView extends FrameLayout {
    /**
     * Null until setAttachmentDom is called.
     */
    public AttachmentDom attachmentDom;

    public AttachmentDomView(@NonNull Context context) {
        super(context);
    }

    public AttachmentDomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AttachmentDomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AttachmentDom getAttachmentDom() {
        return attachmentDom;
    }

    public void setAttachmentDom(AttachmentDom attachmentDom) {
        this.attachmentDom = attachmentDom;
    }
}
