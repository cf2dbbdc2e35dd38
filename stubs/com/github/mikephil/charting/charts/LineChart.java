// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws each data set as a polyline with optional fill, circles, values and highlight lines. */
public class LineChart extends BarLineChartBase<LineData> {
    private final Path line = new Path();
    private final Path fill = new Path();

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public LineData getLineData() { return mData; }

    @Override protected void drawData(Canvas canvas) {
        float base = mContent.bottom;
        for (int si = 0; si < mData.getDataSetCount(); si++) {
            ILineDataSet s = mData.getDataSetByIndex(si);
            if (s == null || s.getEntryCount() == 0) continue;
            int shown = (int) Math.ceil(s.getEntryCount() * mPhaseX);
            if (shown == 0) continue;
            line.reset();
            float firstX = 0f, lastX = 0f;
            for (int i = 0; i < shown; i++) {
                Entry e = s.getEntryForIndex(i);
                float x = xToPx(e.getX()), y = animY(e.getY(), base);
                if (i == 0) { line.moveTo(x, y); firstX = x; } else line.lineTo(x, y);
                lastX = x;
            }
            if (s.isDrawFilledEnabled() && shown > 1) {
                fill.set(line);
                fill.lineTo(lastX, base);
                // The fill is closed down to the bottom of the content area. MPAndroidChart's
                // default fill formatter closes it at zero when the data crosses zero, and
                // otherwise at the axis minimum or maximum.
                fill.lineTo(firstX, base);
                fill.close();
                Drawable d = s.getFillDrawable();
                if (d != null) {
                    int save = canvas.save();
                    canvas.clipPath(fill);
                    d.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                    d.draw(canvas);
                    canvas.restoreToCount(save);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(s.getColor());
                    // Fill alpha is fixed at 85 in this stub, while MPAndroidChart uses the data
                    // set's own fill alpha, which defaults to 85.
                    mPaint.setAlpha(85);
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setColor(s.getColor());
            mPaint.setStrokeWidth(dp(s.getLineWidth()));
            if (shown > 1) canvas.drawPath(line, mPaint);

            float radius = dp(s.getCircleRadius()), hole = dp(s.getCircleHoleRadius());
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < shown; i++) {
                Entry e = s.getEntryForIndex(i);
                if (!inWindow(e.getX(), 0.01f)) continue;
                float x = xToPx(e.getX()), y = animY(e.getY(), base);
                if (s.isDrawCirclesEnabled() && radius > 0f) {
                    mPaint.setColor(s.getCircleColor());
                    canvas.drawCircle(x, y, radius, mPaint);
                    if (hole > 0f && hole < radius) {
                        mPaint.setColor(s.getCircleHoleColor());
                        canvas.drawCircle(x, y, hole, mPaint);
                    }
                }
                if (s.isDrawValuesEnabled())
                    drawValueText(canvas, s, s.getValueFormatter().getPointLabel(e), x, y - Math.max(radius, dp(2f)) - dp(4f));
            }
            if (mHighlight != null && mHighlight.getDataSetIndex() == si) {
                float x = xToPx(mHighlight.getX()), y = animY(mHighlight.getY(), base);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(1f));
                mPaint.setColor(s.getHighLightColor());
                if (s.isDrawVerticalHighlightIndicator()) canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
                if (s.isDrawHorizontalHighlightIndicator()) canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
    }
}
