// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** The data points of one data type (empty here: there is no Google Fit data). */
public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    public DataSet(DataType dataType) { this.dataType = dataType; }

    public DataType getDataType() { return dataType; }
    public List<DataPoint> getDataPoints() { return dataPoints; }
    public boolean isEmpty() { return dataPoints.isEmpty(); }
}
