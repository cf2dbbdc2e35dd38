// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

/** One reading: a value per field of its data type. */
public final class DataPoint {
    private final DataType dataType;
    private final Map<Field, Value> values = new HashMap<>();

    public DataPoint(DataType dataType) { this.dataType = dataType; }

    public DataType getDataType() { return dataType; }

    public Value getValue(Field field) {
        Value v = values.get(field);
        if (v == null) { v = new Value(field.getFormat(), 0f); values.put(field, v); }
        return v;
    }

    public DataPoint setFloatValue(Field field, float value) { values.put(field, new Value(field.getFormat(), value)); return this; }
}
