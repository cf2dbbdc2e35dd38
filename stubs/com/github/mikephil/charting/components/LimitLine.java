// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A horizontal marker line at a fixed value, with a label. */
public class LimitLine extends ComponentBase {
    private final float limit;
    private final String label;
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = 2f;

    public LimitLine(float limit, String label) { this.limit = limit; this.label = label; textSize = 9f; }

    public float getLimit() { return limit; }
    public String getLabel() { return label; }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { this.lineColor = color; }
    public float getLineWidth() { return lineWidth; }
    /**
     * Kept in dp; MPAndroidChart stores pixels.
     */
    public void setLineWidth(float width) { this.lineWidth = Math.max(0.2f, Math.min(12f, width)); }
}
