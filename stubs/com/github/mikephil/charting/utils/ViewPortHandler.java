// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Holds the chart size and the offsets of the plot area from the chart edges (pixels). */
public class ViewPortHandler {
    private float left, top, right, bottom;
    private float width, height;
    private final RectF content = new RectF();

    public void setChartDimens(float width, float height) { this.width = width; this.height = height; }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        this.left = left; this.top = top; this.right = right; this.bottom = bottom;
    }

    public float offsetLeft() { return left; }
    public float offsetTop() { return top; }
    public float offsetRight() { return right; }
    public float offsetBottom() { return bottom; }

    public RectF getContentRect() {
        // Clamped so the rect never inverts; MPAndroidChart does not clamp.
        content.set(left, top, Math.max(left, width - right), Math.max(top, height - bottom));
        return content;
    }
}
