// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import java.text.DecimalFormat;

/** Turns values into label text; subclasses override what they need. */
public abstract class ValueFormatter {
    private static final DecimalFormat FORMAT = new DecimalFormat("###,###,##0.#");

    public String getFormattedValue(float value) { return FORMAT.format(value); }

    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value); }

    /**
     * A null entry formats as 0 here; MPAndroidChart throws.
     */
    public String getPointLabel(Entry entry) { return getFormattedValue(entry == null ? 0f : entry.getY()); }
}
