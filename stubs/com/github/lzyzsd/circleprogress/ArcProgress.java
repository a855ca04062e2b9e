/*
 * Stand-in for com.github.lzyzsd.circleprogress.ArcProgress (CircleProgress): an open arc whose
 * coloured part shows progress out of 100, with the percentage in its middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final float ARC_ANGLE = 288f;
    /**
     * The maximum is fixed at 100 here, while the library's ArcProgress lets it be changed through
     * setMax.
     */
    private static final int MAX = 100;
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No custom layout attributes such as colours or stroke width are read, unlike the library,
     * which takes them from XML.
     */
    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
        text.setColor(0xFF1976D2);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14f;
        arc.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        float start = 270f - ARC_ANGLE / 2;
        arc.setColor(0xFFDDDDDD);
        canvas.drawArc(oval, start, ARC_ANGLE, false, arc);
        arc.setColor(0xFF1976D2);
        canvas.drawArc(oval, start, ARC_ANGLE * Math.max(0, Math.min(progress, MAX)) / MAX, false, arc);
        text.setTextSize(size / 5f);
        canvas.drawText(progress + "%", oval.centerX(), oval.centerY() - (text.descent() + text.ascent()) / 2, text);
    }
}
