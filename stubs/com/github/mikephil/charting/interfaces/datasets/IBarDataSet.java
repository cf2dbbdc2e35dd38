// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** A data set drawn as bars. */
public interface IBarDataSet extends IDataSet<BarEntry> {
    boolean hasGradient();
    int getGradientStartColor();
    int getGradientEndColor();
}
