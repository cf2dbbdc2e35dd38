// Stand-in for LoopView, written for this project.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;
import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker (no wrap-around): keeps its items and the selected index, scrolls by
 * drag or fling, snaps to the nearest item, and tells the OnItemSelectedListener when the
 * selection changes. A tap on a row above or below the middle scrolls to that row.
 */
public class LoopView extends View {
    /**
     * Scrolling, flinging and snapping are each clamped between the first and last item, so the
     * wheel stops at both ends, unlike the library's LoopView, which wraps from the last item back
     * to the first unless looping is turned off.
     */
    private final List<String> items = new ArrayList<>();
    private int selected;
    private OnItemSelectedListener listener;
    private float textSizeSp = 16f;
    private int visibleCount = 7;
    private float lineSpacingMultiplier = 2f;
    private int centerTextColor = 0xff313131;
    private int outerTextColor = 0xffafafaf;
    private int dividerColor = 0xffd5d5d5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocity;
    private float scrollPos;           // pixels; item i is centred at scrollPos == i * itemHeight
    private float lastY, downY;
    private boolean dragging;
    private boolean flinging, snapping;

    public LoopView(Context context) { this(context, null); }
    public LoopView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public LoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        applyTextSize();
    }

    // ---- API used by the app ----
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) items.addAll(list);
        selected = clampIndex(selected);
        stopScroll();
        scrollPos = selected * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) { this.listener = listener; }

    /** Selects an index without telling the listener. */
    public void setInitPosition(int position) {
        selected = clampIndex(position);
        stopScroll();
        scrollPos = selected * itemHeight();
        invalidate();
    }

    /** Selects an index; the listener is told if the selection changed. */
    public void setCurrentPosition(int position) {
        stopScroll();
        int index = clampIndex(position);
        scrollPos = index * itemHeight();
        select(index);
        invalidate();
    }

    public int getSelectedItem() { return selected; }

    public void setTextSize(float sp) { if (sp > 0f) { textSizeSp = sp; applyTextSize(); requestLayout(); invalidate(); } }
    public void setItemsVisibleCount(int count) { visibleCount = Math.max(3, count % 2 == 0 ? count + 1 : count); requestLayout(); invalidate(); }
    public void setLineSpacingMultiplier(float m) { if (m > 0f) { lineSpacingMultiplier = m; requestLayout(); invalidate(); } }
    public void setTypeface(Typeface tf) { textPaint.setTypeface(tf); requestLayout(); invalidate(); }
    public void setCenterTextColor(int color) { centerTextColor = color; invalidate(); }
    public void setOuterTextColor(int color) { outerTextColor = color; invalidate(); }
    public void setDividerColor(int color) { dividerColor = color; invalidate(); }

    // ---- internals ----
    private void applyTextSize() {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
    }

    private float itemHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (fm.descent - fm.ascent) * Math.max(1f, lineSpacingMultiplier) + 4f * getResources().getDisplayMetrics().density;
    }

    private int clampIndex(int i) { return items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, i)); }

    private void select(int index) {
        if (index == selected) return;
        selected = index;
        if (listener != null) listener.onItemSelected(index);
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        float w = 0f;
        for (String s : items) w = Math.max(w, textPaint.measureText(s == null ? "" : s));
        int desiredW = (int) Math.ceil(w) + getPaddingLeft() + getPaddingRight();
        int desiredH = (int) Math.ceil(itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredW, widthSpec), resolveSize(desiredH, heightSpec));
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ih = itemHeight();
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        dividerPaint.setColor(dividerColor);
        canvas.drawLine(0f, cy - ih / 2f, getWidth(), cy - ih / 2f, dividerPaint);
        canvas.drawLine(0f, cy + ih / 2f, getWidth(), cy + ih / 2f, dividerPaint);
        if (items.isEmpty()) return;
        int center = Math.round(scrollPos / ih);
        int half = visibleCount / 2 + 1;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = Math.max(0, center - half); i <= Math.min(items.size() - 1, center + half); i++) {
            float y = cy + i * ih - scrollPos;
            float dist = Math.abs(y - cy) / (ih * (visibleCount / 2f + 0.5f)); // 0 centre .. 1 edge
            if (dist >= 1f) continue;
            textPaint.setColor(Math.abs(y - cy) < ih / 2f ? centerTextColor : outerTextColor);
            textPaint.setAlpha((int) (255 * (1f - 0.6f * dist)));
            String s = items.get(i);
            canvas.drawText(s == null ? "" : s, cx, y + textOffset, textPaint);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || items.isEmpty()) return super.onTouchEvent(e);
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(e);
        float ih = itemHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                downY = lastY = e.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging) {
                    scrollPos = Math.max(0f, Math.min((items.size() - 1) * ih, scrollPos - (e.getY() - lastY)));
                    invalidate();
                }
                lastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000);
                    int vy = (int) velocity.getYVelocity();
                    if (Math.abs(vy) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                        scroller.fling(0, (int) scrollPos, 0, -vy, 0, 0, 0, (int) ((items.size() - 1) * ih));
                        flinging = true;
                        postInvalidateOnAnimation();
                    } else {
                        snapTo(Math.round(scrollPos / ih));
                    }
                } else {
                    performClick();
                    float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    snapTo(Math.round((scrollPos + e.getY() - cy) / ih));
                }
                recycleVelocity();
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocity();
                snapTo(Math.round(scrollPos / ih));
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    @Override public boolean performClick() { return super.performClick(); }

    private void stopScroll() {
        scroller.forceFinished(true);
        flinging = snapping = false;
    }

    private void recycleVelocity() {
        if (velocity != null) { velocity.recycle(); velocity = null; }
    }

    private void snapTo(int index) {
        index = clampIndex(index);
        int target = Math.round(index * itemHeight());
        snapping = true;
        flinging = false;
        scroller.startScroll(0, (int) scrollPos, 0, target - (int) scrollPos, 200);
        postInvalidateOnAnimation();
    }

    @Override public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (flinging) {
            flinging = false;
            snapTo(Math.round(scrollPos / itemHeight()));   // fling ended: settle on a row
        } else if (snapping) {
            snapping = false;
            int index = clampIndex(Math.round(scrollPos / itemHeight()));
            scrollPos = index * itemHeight();
            select(index);
            invalidate();
        }
    }
}
