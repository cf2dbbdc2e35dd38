// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness.data;

/** A kind of fitness data, named as Google Fit names it. */
public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "activity", Field.FIELD_STEPS);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "activity", Field.FIELD_CALORIES);
    public static final DataType AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED;
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "location", Field.FIELD_DISTANCE);
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;
    public static final DataType TYPE_MOVE_MINUTES = new DataType("com.google.active_minutes", "activity", Field.FIELD_DURATION);
    public static final DataType AGGREGATE_MOVE_MINUTES = TYPE_MOVE_MINUTES;
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY =
            new DataType("com.google.heart_rate.summary", "body", Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN);
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", "body", Field.FIELD_BPM);

    private final String name;
    private final String scopeArea;
    private final Field[] fields;

    private DataType(String name, String scopeArea, Field... fields) { this.name = name; this.scopeArea = scopeArea; this.fields = fields; }

    public String getName() { return name; }
    public java.util.List<Field> getFields() { return java.util.Arrays.asList(fields); }

    /** OAuth scope needed to read (or write) this type. */
    public String getScope(boolean write) { return "https://www.googleapis.com/auth/fitness." + scopeArea + (write ? ".write" : ".read"); }

    /** The type that aggregating this type produces. */
    public DataType getAggregateType() { return this == TYPE_HEART_RATE_BPM ? AGGREGATE_HEART_RATE_SUMMARY : this; }

    @Override public String toString() { return "DataType{" + name + "}"; }
}
