// Stand-in for com.google.firebase.firestore.FieldValue (delete, serverTimestamp, arrayUnion,
// arrayRemove, increment), written for this project. The store resolves these sentinels on write.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public abstract class FieldValue {
    FieldValue() {}

    static final class Sentinel extends FieldValue {
        final String kind; // "delete", "serverTimestamp", "arrayUnion", "arrayRemove", "increment"
        final List<Object> elements;
        final Number operand;

        Sentinel(String kind, List<Object> elements, Number operand) {
            this.kind = kind;
            this.elements = elements;
            this.operand = operand;
        }

        @Override
        public String toString() {
            return "FieldValue." + kind + (elements != null ? elements : operand != null ? "(" + operand + ")" : "()");
        }
    }

    /**
     * The store here also takes this sentinel in a plain set() and drops the field, where
     * Firestore rejects it with IllegalArgumentException.
     */
    public static FieldValue delete() {
        return new Sentinel("delete", null, null);
    }

    public static FieldValue serverTimestamp() {
        return new Sentinel("serverTimestamp", null, null);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new Sentinel("arrayUnion", Arrays.asList(elements), null);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new Sentinel("arrayRemove", Arrays.asList(elements), null);
    }

    public static FieldValue increment(long l) {
        return new Sentinel("increment", null, l);
    }
}
