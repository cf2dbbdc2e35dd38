// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.components;

/** A vertical axis (the chart has one on each side); 10% room is left above and below the data. */
public class YAxis extends AxisBase {
    public YAxis() { spaceMin = 0.1f; spaceMax = 0.1f; }

    /** @deprecated use setAxisMinimum(0f). */
    @Deprecated
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) setAxisMinimum(0f); else resetAxisMinimum();
    }
}
