// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** What a chart reads from a data set. */
public interface IDataSet<T extends Entry> {
    /**
     * Only part of the library's IDataSet is declared, so implementers need none of its other
     * methods.
     */
    int getEntryCount();
    T getEntryForIndex(int index);
    String getLabel();
    int getColor();
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    void calcMinMax();
    boolean isDrawValuesEnabled();
    ValueFormatter getValueFormatter();
    int getValueTextColor();
    void setValueTextColor(int color);
    float getValueTextSize();
    void setValueTextSize(float size);
    Typeface getValueTypeface();
    int getHighLightColor();
}
