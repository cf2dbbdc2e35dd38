// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/** The data sets of one chart and their overall x/y extent (null elements are skipped). */
public abstract class ChartData<S extends IDataSet<? extends Entry>> {
    protected final List<S> dataSets;
    private boolean highlightEnabled = true;
    private float xMin, xMax, yMin, yMax;
    private int entryCount;

    public ChartData(List<S> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<S>() : dataSets;
        calcMinMax();
    }

    public void calcMinMax() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        entryCount = 0;
        for (S s : dataSets) {
            if (s == null) continue;
            s.calcMinMax();
            if (s.getEntryCount() == 0) continue;
            entryCount += s.getEntryCount();
            xMin = Math.min(xMin, s.getXMin()); xMax = Math.max(xMax, s.getXMax());
            yMin = Math.min(yMin, s.getYMin()); yMax = Math.max(yMax, s.getYMax());
        }
        // With no entries, all four bounds become 0 in this stub, while MPAndroidChart leaves them
        // at their ±Float.MAX_VALUE starting values.
        if (entryCount == 0) xMin = xMax = yMin = yMax = 0f;
    }

    public List<S> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public S getDataSetByIndex(int index) { return dataSets.get(index); }
    public int getEntryCount() { return entryCount; }
    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }

    public boolean isHighlightEnabled() { return highlightEnabled; }
    /** Same as isHighlightEnabled(); lets Kotlin write data.highlightEnabled. */
    public boolean getHighlightEnabled() { return highlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { this.highlightEnabled = enabled; }

    public void setValueTextSize(float size) { for (S s : dataSets) if (s != null) s.setValueTextSize(size); }
    public void setValueTextColor(int color) { for (S s : dataSets) if (s != null) s.setValueTextColor(color); }
}
