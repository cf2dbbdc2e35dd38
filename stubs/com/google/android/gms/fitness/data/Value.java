// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness.data;

/** A field's value in a data point; toString() gives the number. */
public final class Value {
    private final int format;
    private final float number;

    public Value(int format, float number) { this.format = format; this.number = number; }

    public int getFormat() { return format; }
    public float asFloat() { return number; }
    /**
     * Casts any format; Google Fit throws unless FORMAT_INT32.
     */
    public int asInt() { return (int) number; }
    @Override public String toString() { return format == Field.FORMAT_INT32 ? Integer.toString((int) number) : Float.toString(number); }
}
