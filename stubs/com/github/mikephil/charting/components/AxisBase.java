// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

/** Axis settings and its current range; the chart fills the range from its data unless fixed here. */
public abstract class AxisBase extends ComponentBase {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() { };

    protected ValueFormatter valueFormatter;
    protected int gridColor = Color.GRAY;
    protected int axisLineColor = Color.GRAY;
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected DashPathEffect gridDashPathEffect;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected float granularity = 1f;
    protected boolean granularityEnabled;
    protected final List<LimitLine> limitLines = new ArrayList<>();
    protected boolean customAxisMin;
    protected boolean customAxisMax;
    protected float axisMinimum;
    protected float axisMaximum;
    /** Extra room added below / above the data, as a fraction of the data range. */
    protected float spaceMin;
    protected float spaceMax;

    public ValueFormatter getValueFormatter() { return valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter; }
    public void setValueFormatter(ValueFormatter f) { this.valueFormatter = f; }

    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { this.gridColor = color; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { this.axisLineColor = color; }

    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawAxisLine(boolean enabled) { this.drawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    public DashPathEffect getGridDashPathEffect() { return gridDashPathEffect; }

    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { setLabelCount(count, false); }
    /**
     * The lower clamp is 1 in this stub, while MPAndroidChart clamps the label count to between 2
     * and 25.
     */
    public void setLabelCount(int count, boolean force) { this.labelCount = Math.max(1, Math.min(25, count)); this.forceLabels = force; }
    public boolean isForceLabelsEnabled() { return forceLabels; }

    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; this.granularityEnabled = true; }
    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { this.granularityEnabled = enabled; }

    public void addLimitLine(LimitLine line) { limitLines.add(line); }
    public void removeAllLimitLines() { limitLines.clear(); }
    public List<LimitLine> getLimitLines() { return limitLines; }

    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { customAxisMin = true; axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { customAxisMax = true; axisMaximum = max; }
    public void resetAxisMinimum() { customAxisMin = false; }
    public void resetAxisMaximum() { customAxisMax = false; }
    public boolean isAxisMinCustom() { return customAxisMin; }
    public boolean isAxisMaxCustom() { return customAxisMax; }

    /** Sets the range from the data's min and max, keeping any fixed end. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        if (min == max) {
            if (!customAxisMax) max += 1f;
            if (!customAxisMin) min -= 1f;
        }
        float range = Math.abs(max - min);
        axisMinimum = customAxisMin ? min : min - range * spaceMin;
        axisMaximum = customAxisMax ? max : max + range * spaceMax;
    }

    /** The values to put labels at within [min, max], following label count and granularity. */
    public float[] computeLabelValues(float min, float max) {
        if (!(max > min)) return new float[]{min};
        if (forceLabels) {
            float[] out = new float[labelCount];
            float step = labelCount > 1 ? (max - min) / (labelCount - 1) : 0f;
            for (int i = 0; i < labelCount; i++) out[i] = min + i * step;
            return out;
        }
        double interval = niceInterval((max - min) / labelCount);
        if (granularityEnabled && interval < granularity) interval = granularity;
        double first = Math.ceil(min / interval) * interval;
        double last = Math.floor(max / interval) * interval;
        int n = last < first ? 0 : (int) Math.min(100, Math.round((last - first) / interval) + 1);
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            float v = (float) (first + i * interval);
            out[i] = v == 0f ? 0f : v; // no "-0"
        }
        return out;
    }

    private static double niceInterval(double raw) {
        if (!(raw > 0) || Double.isInfinite(raw)) return 1;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        return (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * mag;
    }
}
