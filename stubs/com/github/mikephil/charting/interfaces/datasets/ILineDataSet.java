// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.data.Entry;

/** A data set drawn as a line. */
public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();
    boolean isDrawCirclesEnabled();
    float getCircleRadius();
    float getCircleHoleRadius();
    int getCircleColor();
    int getCircleHoleColor();
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
    boolean isDrawHorizontalHighlightIndicator();
    boolean isDrawVerticalHighlightIndicator();
}
