// Stand-in for dinuscxj CircleProgressBar, written for this project.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring with an arc for progress / max (from 12 o'clock, clockwise) and the percent in the middle. */
public class CircleProgressBar extends View {
    private int progress;
    private int max = 100;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) { this(context, null); }
    public CircleProgressBar(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * The attrs and defStyle reach View only, so the look is fixed to a white 3dp ring and arc;
     * the library reads its own styled attributes from them, such as colors, stroke width, style
     * and text size.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float d = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3f * d);
        ring.setColor(Color.argb(60, 255, 255, 255));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(3f * d);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.WHITE);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = Math.max(0, Math.min(max, progress)); invalidate(); }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = Math.max(1, max); setProgress(progress); }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h), half = ring.getStrokeWidth() / 2f;
        if (size <= 0f) return;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        oval.set(cx - size / 2f + half, cy - size / 2f + half, cx + size / 2f - half, cy + size / 2f - half);
        canvas.drawOval(oval, ring);
        canvas.drawArc(oval, -90f, 360f * progress / max, false, arc);
        text.setTextSize(size / 4f);
        canvas.drawText(Math.round(100f * progress / max) + "%", cx, cy - (text.descent() + text.ascent()) / 2f, text);
    }
}
