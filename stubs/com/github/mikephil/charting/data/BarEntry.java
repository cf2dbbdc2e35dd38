// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.data;

/** One bar: x position and height. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) { super(x, y); }
}
