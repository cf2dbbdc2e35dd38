// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.List;

/** Entries drawn as bars, in one color or a top-to-bottom gradient. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private boolean gradient;
    private int gradientStart;
    private int gradientEnd;

    public BarDataSet(List<BarEntry> entries, String label) { super(entries, label); }

    public void setGradientColor(int startColor, int endColor) { gradient = true; gradientStart = startColor; gradientEnd = endColor; }
    @Override public boolean hasGradient() { return gradient; }
    @Override public int getGradientStartColor() { return gradientStart; }
    @Override public int getGradientEndColor() { return gradientEnd; }
}
