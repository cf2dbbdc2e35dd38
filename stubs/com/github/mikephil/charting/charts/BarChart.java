// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each entry as a bar of BarData.getBarWidth() x units centred on its x. Subclasses may
 * override drawBar to change the bar shape (e.g. rounded corners).
 */
public class BarChart extends BarLineChartBase<BarData> {
    private final RectF bar = new RectF();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public BarData getBarData() { return mData; }

    @Override protected float getXPadding() { return mData == null ? 0.5f : mData.getBarWidth() / 2f; }

    /** Paints one bar; paint already holds its color or gradient. */
    protected void drawBar(Canvas canvas, RectF rect, Paint paint) { canvas.drawRect(rect, paint); }

    @Override protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        float zero = Math.max(mAxisLeft.getAxisMinimum(), Math.min(mAxisLeft.getAxisMaximum(), 0f));
        float basePx = yToPx(zero);
        for (int si = 0; si < mData.getDataSetCount(); si++) {
            IBarDataSet s = mData.getDataSetByIndex(si);
            if (s == null) continue;
            int shown = (int) Math.ceil(s.getEntryCount() * mPhaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = s.getEntryForIndex(i);
                if (!inWindow(e.getX(), half)) continue;
                // A stacked entry is drawn as a single bar up to getY(); the library splits a
                // stacked entry into one segment per value.
                float y = animY(e.getY(), basePx);
                bar.set(xToPx(e.getX() - half), Math.min(y, basePx), xToPx(e.getX() + half), Math.max(y, basePx));
                barPaint.setStyle(Paint.Style.FILL);
                if (s.hasGradient()) {
                    barPaint.setShader(new LinearGradient(0f, bar.top, 0f, bar.bottom,
                            s.getGradientStartColor(), s.getGradientEndColor(), Shader.TileMode.CLAMP));
                } else {
                    barPaint.setShader(null);
                    barPaint.setColor(s.getColor());
                }
                drawBar(canvas, bar, barPaint);
                if (mHighlight != null && mHighlight.getDataSetIndex() == si && mHighlight.getX() == e.getX()) {
                    barPaint.setShader(null);
                    barPaint.setColor(s.getHighLightColor());
                    // The alpha is fixed at 120, which is the library's default, and does not
                    // follow a highlight alpha set on the data set as the library does.
                    barPaint.setAlpha(120);
                    drawBar(canvas, bar, barPaint);
                }
                if (s.isDrawValuesEnabled()) {
                    String text = s.getValueFormatter().getFormattedValue(e.getY());
                    float ty = e.getY() >= zero ? bar.top - dp(4f) : bar.bottom + dp(s.getValueTextSize()) + dp(2f);
                    drawValueText(canvas, s, text, bar.centerX(), ty);
                }
            }
        }
    }
}
