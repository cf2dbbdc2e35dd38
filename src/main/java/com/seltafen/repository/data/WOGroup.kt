/*
 * Holds one workout group, with its exercises, rest timings, set count and durations, as a record
 * that maps to Firestore field names and can also travel through an Android Parcel. Firestore
 * fills it through the annotated getters and setters. Parcel transfer goes through writeToParcel
 * and the Parcel constructor. Both use one flat layout of ints and strings, with a presence flag
 * before every nullable non-string value. The companion object's read helpers decode exactly what
 * the private write helpers encode.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Each annotation sits on both getter and setter, so a snake_case key like rest_after is used both
 * when reading and when writing. Because every parameter has a default, the JVM class also gets a
 * no-argument constructor.
 */
data class WOGroup(
    @get:PropertyName("exercises")
    @set:PropertyName("exercises")
    var exercises: List<Exercise>? = null,
    @get:PropertyName("notes")
    @set:PropertyName("notes")
    var notes: String? = null,
    @get:PropertyName("notesAvailable")
    @set:PropertyName("notesAvailable")
    var notesAvailable: Boolean? = null,
    @get:PropertyName("rest")
    @set:PropertyName("rest")
    var rest: List<Int>? = null,
    @get:PropertyName("rest_after")
    @set:PropertyName("rest_after")
    var restAfter: String? = null,
    @get:PropertyName("rest_after_circuit")
    @set:PropertyName("rest_after_circuit")
    var restAfterCircuit: List<Int>? = null,
    @get:PropertyName("rest_after_circuit_enable")
    @set:PropertyName("rest_after_circuit_enable")
    var restAfterCircuitEnable: Boolean? = false,
    @get:PropertyName("sets")
    @set:PropertyName("sets")
    var sets: Int? = null,
    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String? = null,
    @get:PropertyName("duration")
    @set:PropertyName("duration")
    var duration: Int? = null,
    @get:PropertyName("duration_per_exercise")
    @set:PropertyName("duration_per_exercise")
    var durationPerExercise: Int? = null
) : Model(), Parcelable {
    /**
     * The arguments read fields in exactly the order writeToParcel writes them. Reordering or
     * adding a field on only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            // The list length is read first, then createFromParcel runs once per element, each
            // call consuming that exercise's data in sequence.
            List(parcel.readInt()) { Exercise.CREATOR.createFromParcel(parcel) }
        } else {
            null
        },
        parcel.readString(),
        readNullableBoolean(parcel),
        readIntList(parcel),
        parcel.readString(),
        readIntList(parcel),
        readNullableBoolean(parcel),
        readNullableInt(parcel),
        parcel.readString(),
        readNullableInt(parcel),
        readNullableInt(parcel)
    ) {
    }

    // Nullable values are written as a presence flag (1/0) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A local val lets Kotlin smart-cast the mutable property to non-null inside the branch.
        val exercises = this.exercises
        if (exercises != null) {
            parcel.writeInt(1)
            parcel.writeInt(exercises.size)
            for (exercise in exercises) {
                exercise.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(notes)
        writeNullableBoolean(parcel, notesAvailable)
        writeIntList(parcel, rest)
        parcel.writeString(restAfter)
        writeIntList(parcel, restAfterCircuit)
        writeNullableBoolean(parcel, restAfterCircuitEnable)
        writeNullableInt(parcel, sets)
        parcel.writeString(type)
        writeNullableInt(parcel, duration)
        writeNullableInt(parcel, durationPerExercise)
    }

    /**
     * An empty list writes 1,0 and null writes 0, so the two stay distinct; for example [30, 60]
     * writes 1,2,30,60.
     */
    private fun writeIntList(parcel: Parcel, list: List<Int>?) {
        if (list != null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (value in list) {
                parcel.writeInt(value)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * true writes 1,1, false writes 1,0, and null writes only 0.
     */
    private fun writeNullableBoolean(parcel: Parcel, value: Boolean?) {
        if (value != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (value) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    private fun writeNullableInt(parcel: Parcel, value: Int?) {
        if (value != null) {
            parcel.writeInt(1)
            parcel.writeInt(value)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android's Parcelable lookup finds it as the class's static
     * CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<WOGroup> {
        override fun createFromParcel(parcel: Parcel): WOGroup {
            return WOGroup(parcel)
        }

        override fun newArray(size: Int): Array<WOGroup?> {
            return arrayOfNulls(size)
        }

        /**
         * These readers live in the companion because the secondary constructor's arguments are
         * evaluated before any instance exists.
         */
        private fun readIntList(parcel: Parcel): List<Int>? {
            return if (parcel.readInt() != 0) {
                List(parcel.readInt()) { parcel.readInt() }
            } else {
                null
            }
        }

        private fun readNullableBoolean(parcel: Parcel): Boolean? {
            // After the presence flag, any nonzero value decodes as true, mirroring
            // writeNullableBoolean's 1/0.
            return if (parcel.readInt() != 0) parcel.readInt() != 0 else null
        }

        private fun readNullableInt(parcel: Parcel): Int? {
            return if (parcel.readInt() != 0) parcel.readInt() else null
        }
    }
}
