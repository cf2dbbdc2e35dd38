// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/** Entries plus their look (sizes in dp). */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() { };

    protected final List<T> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private Typeface valueTypeface;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private ValueFormatter valueFormatter;
    private int highLightColor = Color.rgb(255, 187, 115);
    private float xMin, xMax, yMin, yMax;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
        calcMinMax();
    }

    @Override public void calcMinMax() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (T e : entries) {
            if (e == null) continue;
            xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
        }
    }

    public List<T> getEntries() { return entries; }
    @Override public int getEntryCount() { return entries.size(); }
    @Override public T getEntryForIndex(int index) { return entries.get(index); }
    @Override public String getLabel() { return label; }
    @Override public float getXMin() { return xMin; }
    @Override public float getXMax() { return xMax; }
    @Override public float getYMin() { return yMin; }
    @Override public float getYMax() { return yMax; }

    /**
     * There is only one color here; the library keeps a list of colors and returns the first one.
     */
    @Override public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    @Override public int getValueTextColor() { return valueTextColor; }
    @Override public void setValueTextColor(int color) { this.valueTextColor = color; }
    @Override public float getValueTextSize() { return valueTextSize; }
    /**
     * The value is stored as given, so it stays in dp; the library's setter converts dp to pixels.
     */
    @Override public void setValueTextSize(float size) { this.valueTextSize = size; }
    @Override public Typeface getValueTypeface() { return valueTypeface; }
    public void setValueTypeface(Typeface tf) { this.valueTypeface = tf; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
    public boolean isDrawIconsEnabled() { return drawIcons; }
    public void setDrawIcons(boolean enabled) { this.drawIcons = enabled; }
    @Override public ValueFormatter getValueFormatter() { return valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter; }
    public void setValueFormatter(ValueFormatter f) { this.valueFormatter = f; }
    @Override public int getHighLightColor() { return highLightColor; }
    public void setHighLightColor(int color) { this.highLightColor = color; }
}
