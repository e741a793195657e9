/*
 * Draws a circular progress indicator. onDraw fills an oval, strokes a full ring, then strokes an
 * arc from twelve o'clock whose sweep is the percentage set by setProgress, and writes "N%"
 * centred on it. The setters only configure the four Paints. setProgress alone calls invalidate,
 * so the colour and size setters show on the next redraw.
 */
package com.elnoren.webkit.layer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round upload progress: a filled disc, a ring with the done part in its own colour, and the
 * percentage in the middle.
 */
public class UploadProgressView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint done = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * This is fixed at true and nothing changes it, so onDraw writes the percentage text on every
     * draw.
     */
    private final boolean showProgressText = true;
    private long progress;

    public UploadProgressView(Context context) {
        this(context, null);
    }

    public UploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        done.setStyle(Paint.Style.STROKE);
        text.setTextAlign(Paint.Align.CENTER);
        // The disc stays invisible until setBackgroundColor gives it a colour.
        fill.setColor(Color.TRANSPARENT);
    }

    public void setOuterWidth(int width) {
        ring.setStrokeWidth(width);
        done.setStrokeWidth(width);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read. The same holds
     * for the other String colour setters.
     */
    public void setOuterColor(String color) {
        ring.setColor(Color.parseColor(color));
    }

    public void setOuterProgressColor(String color) {
        done.setColor(Color.parseColor(color));
    }

    public void setProgressTextColor(String color) {
        text.setColor(Color.parseColor(color));
    }

    public void setProgressTextSize(int size) {
        text.setTextSize(size);
    }

    public void setBackgroundColor(String color) {
        fill.setColor(Color.parseColor(color));
    }

    /**
     * In percent, 0 to 100.
     */
    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public boolean isShowProgressText() {
        return showProgressText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset is half the stroke width, so the stroke stays inside the view. For example, a
        // stroke of 8 on a 100×100 view gives bounds from 4 to 96.
        float inset = ring.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, fill);
        canvas.drawOval(bounds, ring);
        // The angle -90 starts the arc at the top, and the sweep runs clockwise. Progress 25 gives
        // 25 × 360 / 100 = 90 degrees, a quarter turn.
        canvas.drawArc(bounds, -90, progress * 360f / 100, false, done);
        if (showProgressText) {
            // Ascent is negative, so this centres the text vertically on the disc. For example, an
            // ascent of -30 and a descent of 8 put the baseline 11 px below centerY.
            float y = bounds.centerY() - (text.descent() + text.ascent()) / 2;
            canvas.drawText(progress + "%", bounds.centerX(), y, text);
        }
    }
}
