// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain View that keeps the data and axis settings it is given and draws them: grid, axis
 * lines, labels, limit lines, legend, and the data (drawn by the subclass). When more x range is
 * present than setVisibleXRangeMaximum allows, the plot scrolls sideways by dragging. A tap
 * selects the nearest value and tells the OnChartValueSelectedListener. Pinch and double-tap
 * zoom are not supported; their flags are only kept.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    /**
     * Kept for its settings only and never drawn, while the library draws an enabled description's
     * text in the chart's bottom-right corner.
     */
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight mHighlight;
    protected float mPhaseX = 1f, mPhaseY = 1f;

    /**
     * drawMarkers only keeps its flag; no marker view is drawn for a selected value, whereas the
     * library draws the chart's marker at the highlight when this is on.
     */
    private boolean drawMarkers = true, pinchZoom, scaleYEnabled = true, doubleTapToZoom = true, autoScaleMinMax;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float visibleXRangeMin, visibleXRangeMax;
    private float viewX = Float.NaN;
    /** Current x window [winMin, winMin + winRange] and plot rectangle, valid while drawing. */
    protected float winMin, winRange = 1f;
    protected RectF mContent = new RectF();

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float downX, lastX;
    private boolean dragging;

    public BarLineChartBase(Context context) { this(context, null); }
    public BarLineChartBase(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAxisRight.setDrawGridLines(false);
    }

    // ---- data ----
    public void setData(T data) {
        mData = data;
        mHighlight = null;
        viewX = Float.NaN;
        notifyDataSetChanged();
    }
    public T getData() { return mData; }
    public void clear() { mData = null; mHighlight = null; invalidate(); }

    public void notifyDataSetChanged() {
        if (mData != null) mData.calcMinMax();
        calcAxisRanges();
        calculateOffsets();
        invalidate();
    }

    /** Extra x room on each side of the data (half a bar for bar charts). */
    protected float getXPadding() { return 0f; }

    protected void calcAxisRanges() {
        boolean has = mData != null && mData.getEntryCount() > 0;
        float pad = getXPadding();
        mXAxis.calculate(has ? mData.getXMin() - pad : 0f, has ? mData.getXMax() + pad : 0f);
        float yMin = has ? mData.getYMin() : 0f, yMax = has ? mData.getYMax() : 0f;
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
    }

    // ---- settings ----
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }
    public boolean isDrawMarkersEnabled() { return drawMarkers; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public boolean isPinchZoomEnabled() { return pinchZoom; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public boolean isScaleYEnabled() { return scaleYEnabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public boolean isDoubleTapToZoomEnabled() { return doubleTapToZoom; }
    /** When on, the y axes fit the values inside the visible x window. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) { autoScaleMinMax = enabled; }
    public boolean isAutoScaleMinMaxEnabled() { return autoScaleMinMax; }
    public void setExtraLeftOffset(float dp) { extraLeft = dp; }
    public float getExtraLeftOffset() { return extraLeft; }
    public void setExtraTopOffset(float dp) { extraTop = dp; }
    public float getExtraTopOffset() { return extraTop; }
    public void setExtraRightOffset(float dp) { extraRight = dp; }
    public float getExtraRightOffset() { return extraRight; }
    public void setExtraBottomOffset(float dp) { extraBottom = dp; }
    public float getExtraBottomOffset() { return extraBottom; }

    public void resetViewPortOffsets() { calculateOffsets(); invalidate(); }
    public void setVisibleXRangeMinimum(float range) { visibleXRangeMin = range; }
    /**
     * Only stored and read by updateWindow on every draw, so it may be set before or after
     * setData; the library applies it at once as a zoom on the data already set.
     */
    public void setVisibleXRangeMaximum(float range) { visibleXRangeMax = range; }
    /** Back to the start of the data (this stand-in has no zoom to reset). */
    public void fitScreen() { viewX = Float.NaN; invalidate(); }

    // ---- animation ----
    public void animateXY(int durationX, int durationY) {
        animatePhase(durationX, true);
        animatePhase(durationY, false);
    }
    public void animateY(int durationMillis) { animatePhase(durationMillis, false); }
    public void animateX(int durationMillis) { animatePhase(durationMillis, true); }

    private void animatePhase(int duration, final boolean x) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(Math.max(0, duration));
        a.addUpdateListener(anim -> {
            float v = (Float) anim.getAnimatedValue();
            if (x) mPhaseX = v; else mPhaseY = v;
            invalidate();
        });
        a.start();
    }

    // ---- layout ----
    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    protected void applyText(Paint p, com.github.mikephil.charting.components.ComponentBase c) {
        p.setTextSize(dp(c.getTextSize()));
        p.setColor(c.getTextColor());
        p.setTypeface(c.getTypeface());
    }

    private float yAxisWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        applyText(mTextPaint, axis);
        float w = 0f;
        for (float v : axis.computeLabelValues(axis.getAxisMinimum(), axis.getAxisMaximum()))
            w = Math.max(w, mTextPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        return w + dp(axis.getXOffset()) * 2f;
    }

    private float textHeight(com.github.mikephil.charting.components.ComponentBase c) {
        applyText(mTextPaint, c);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private boolean legendVisible() {
        if (!mLegend.isEnabled() || mData == null) return false;
        for (IDataSet<?> s : mData.getDataSets()) if (s != null && s.getLabel() != null && !s.getLabel().isEmpty()) return true;
        return false;
    }

    /** Works out how far the plot area sits from each edge: labels, legend, extra offsets. */
    protected void calculateOffsets() {
        float left = dp(extraLeft) + yAxisWidth(mAxisLeft);
        float right = dp(extraRight) + yAxisWidth(mAxisRight);
        float top = dp(extraTop), bottom = dp(extraBottom);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float h = textHeight(mXAxis) + dp(mXAxis.getYOffset());
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += h; else top += h;
        }
        if (legendVisible()) bottom += textHeight(mLegend) + dp(mLegend.getYOffset());
        float min = dp(15f);
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top), Math.max(min, right), Math.max(min, bottom));
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    // ---- mapping ----
    protected float xToPx(float x) { return mContent.left + (x - winMin) / winRange * mContent.width(); }

    /**
     * Every value goes through the left axis range, whatever axis its data set depends on; the
     * library maps sets on the right axis through that axis's own range.
     */
    protected float yToPx(float y) {
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        if (range == 0f) range = 1f;
        return mContent.bottom - (y - mAxisLeft.getAxisMinimum()) / range * mContent.height();
    }

    /** Pixel y of value y while the y animation runs (grows from basePx). */
    protected float animY(float y, float basePx) { return basePx - (basePx - yToPx(y)) * mPhaseY; }

    private void updateWindow() {
        float full = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float range = full;
        if (visibleXRangeMax > 0f && range > visibleXRangeMax) range = visibleXRangeMax;
        if (range <= 0f) range = 1f;
        winRange = range;
        float start = mXAxis.getAxisMinimum();
        if (Float.isNaN(viewX)) viewX = start;
        viewX = Math.max(start, Math.min(viewX, mXAxis.getAxisMaximum() - range));
        winMin = viewX;
        if (autoScaleMinMax && mData != null) {
            float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
            for (IDataSet<? extends Entry> s : mData.getDataSets()) {
                if (s == null) continue;
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry e = s.getEntryForIndex(i);
                    if (e.getX() < winMin - 1e-3f || e.getX() > winMin + winRange + 1e-3f) continue;
                    lo = Math.min(lo, e.getY()); hi = Math.max(hi, e.getY());
                }
            }
            if (lo <= hi) { mAxisLeft.calculate(lo, hi); mAxisRight.calculate(lo, hi); }
        }
    }

    // ---- drawing ----
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTypeface(null);
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        calculateOffsets();
        mContent.set(mViewPortHandler.getContentRect());
        if (mContent.width() <= 0f || mContent.height() <= 0f) return;
        updateWindow();
        float[] xLabels = mXAxis.computeLabelValues(winMin, winMin + winRange);
        float[] yLabels = mAxisLeft.computeLabelValues(mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());

        drawGridAndAxisLines(canvas, xLabels, yLabels);
        int save = canvas.save();
        canvas.clipRect(mContent.left - dp(6f), 0f, mContent.right + dp(6f), getHeight());
        drawData(canvas);
        canvas.restoreToCount(save);
        drawLimitLines(canvas, mAxisLeft);
        drawLimitLines(canvas, mAxisRight);
        drawLabels(canvas, xLabels, yLabels);
        drawLegend(canvas);
    }

    /** Draws the data sets into mContent, using xToPx / yToPx / animY. */
    protected abstract void drawData(Canvas canvas);

    private void line(Canvas c, float x1, float y1, float x2, float y2) {
        path.reset(); path.moveTo(x1, y1); path.lineTo(x2, y2); c.drawPath(path, mPaint);
    }

    private void drawGridAndAxisLines(Canvas canvas, float[] xLabels, float[] yLabels) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (float v : xLabels) { float x = xToPx(v); line(canvas, x, mContent.top, x, mContent.bottom); }
        }
        // Only one y grid is drawn, the left axis's when it is enabled, and always at the left
        // axis's label values; in the library each enabled y axis draws its own grid lines.
        YAxis gridAxis = mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight;
        if (gridAxis.isEnabled() && gridAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(gridAxis.getGridColor());
            mPaint.setPathEffect(gridAxis.getGridDashPathEffect());
            for (float v : yLabels) { float y = yToPx(v); line(canvas, mContent.left, y, mContent.right, y); }
        }
        mPaint.setPathEffect(null);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mContent.bottom : mContent.top;
            line(canvas, mContent.left, y, mContent.right, y);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            line(canvas, mContent.left, mContent.top, mContent.left, mContent.bottom);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            line(canvas, mContent.right, mContent.top, mContent.right, mContent.bottom);
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) return;
        for (LimitLine l : axis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            float y = yToPx(l.getLimit());
            if (y < mContent.top || y > mContent.bottom) continue;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(dp(l.getLineWidth()));
            line(canvas, mContent.left, y, mContent.right, y);
            if (l.getLabel() != null && !l.getLabel().isEmpty()) {
                applyText(mTextPaint, l);
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(l.getLabel(), mContent.right - dp(l.getXOffset()), y - dp(l.getYOffset()), mTextPaint);
            }
        }
    }

    private void drawLabels(Canvas canvas, float[] xLabels, float[] yLabels) {
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            applyText(mTextPaint, mXAxis);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Any position other than BOTTOM is drawn as top; the library also has BOTH_SIDED,
            // TOP_INSIDE and BOTTOM_INSIDE, which put labels on both edges or inside the plot.
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float y = bottom ? mContent.bottom + dp(mXAxis.getYOffset()) - fm.ascent : mContent.top - dp(mXAxis.getYOffset()) - fm.descent;
            for (float v : xLabels) {
                String s = mXAxis.getValueFormatter().getAxisLabel(v, mXAxis);
                if (s == null || s.isEmpty()) continue;
                float x = xToPx(v), half = mTextPaint.measureText(s) / 2f;
                if (mXAxis.isAvoidFirstLastClippingEnabled()) x = Math.max(half, Math.min(getWidth() - half, x));
                canvas.drawText(s, x, y, mTextPaint);
            }
        }
        drawYLabels(canvas, mAxisLeft, true);
        drawYLabels(canvas, mAxisRight, false);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        applyText(mTextPaint, axis);
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Y labels always sit outside the plot, next to its edge; the library can also draw them
        // inside the chart when its label position asks for that.
        float x = left ? mContent.left - dp(axis.getXOffset()) : mContent.right + dp(axis.getXOffset());
        float half = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        for (float v : axis.computeLabelValues(axis.getAxisMinimum(), axis.getAxisMaximum())) {
            String s = axis.getValueFormatter().getAxisLabel(v, axis);
            if (s != null && !s.isEmpty()) canvas.drawText(s, x, yToPx(v) - half, mTextPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legendVisible()) return;
        applyText(mTextPaint, mLegend);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // The legend is always one row of squares from the plot's left edge along the bottom; the
        // library places it by its alignment and orientation settings and draws the chosen form
        // shape.
        float form = dp(8f), x = mContent.left, y = getHeight() - dp(mLegend.getYOffset());
        mPaint.setStyle(Paint.Style.FILL);
        for (IDataSet<?> s : mData.getDataSets()) {
            if (s == null || s.getLabel() == null || s.getLabel().isEmpty()) continue;
            mPaint.setColor(s.getColor());
            canvas.drawRect(x, y - form, x + form, y, mPaint);
            x += form + dp(4f);
            canvas.drawText(s.getLabel(), x, y, mTextPaint);
            x += mTextPaint.measureText(s.getLabel()) + dp(12f);
        }
    }

    // ---- touch: drag to scroll, tap to select ----
    @Override public boolean onTouchEvent(MotionEvent e) {
        if (mData == null || !isEnabled()) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean canScroll = winRange < mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
                if (!dragging && canScroll && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && mContent.width() > 0f) {
                    viewX = winMin - (e.getX() - lastX) / mContent.width() * winRange;
                    invalidate();
                }
                lastX = e.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) { performClick(); selectAt(e.getX(), e.getY()); }
                // Scrolling stops when the finger lifts; the library keeps the chart moving with
                // deceleration after a fling by default.
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    private void selectAt(float px, float py) {
        if (!mData.isHighlightEnabled()) return;
        Entry best = null;
        int bestSet = -1;
        float bestDist = dp(24f);
        if (mContent.contains(px, py)) {
            for (int si = 0; si < mData.getDataSetCount(); si++) {
                IDataSet<? extends Entry> s = mData.getDataSetByIndex(si);
                if (s == null) continue;
                for (int i = 0; i < s.getEntryCount(); i++) {
                    Entry en = s.getEntryForIndex(i);
                    float d = Math.abs(xToPx(en.getX()) - px);
                    if (d <= bestDist) { bestDist = d; best = en; bestSet = si; }
                }
            }
        }
        Highlight h = best == null ? null : new Highlight(best.getX(), best.getY(), bestSet);
        if (h == null || h.equalTo(mHighlight)) {
            mHighlight = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mHighlight = h;
            if (mSelectionListener != null) mSelectionListener.onValueSelected(best, h);
        }
        invalidate();
    }

    /** The current selection, or null. */
    public Highlight getHighlighted() { return mHighlight; }

    /** The value labels' text for an entry of a set (formatter, size, color, typeface applied). */
    protected void drawValueText(Canvas canvas, IDataSet<?> set, String text, float x, float y) {
        if (text == null || text.isEmpty()) return;
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTypeface(set.getValueTypeface());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, mTextPaint);
    }

    /** Whether entry x lies in the visible window (with a little slack). */
    protected boolean inWindow(float x, float slack) { return x >= winMin - slack && x <= winMin + winRange + slack; }
}
