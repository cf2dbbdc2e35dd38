/*
 * Holds one food serving read from Firestore, with its quantity, macros and selected consumption
 * type, and is Parcelable so it can pass between Android components. Equality uses the id plus the
 * label ignoring case, the hash uses only the lowercased label, and sorting goes by label text.
 * The two total methods scale the stored per-serving values by qty.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

class Serving() : Comparable<Serving>, Parcelable {
    @get:PropertyName("id")
    @set:PropertyName("id")
    var id: String? = null

    @get:PropertyName("label")
    @set:PropertyName("label")
    var label: String? = null

    @get:PropertyName("serving_size")
    @set:PropertyName("serving_size")
    var servingSize: Double? = null
    /**
     * Multiplier applied by totalServingSize and totalMacros; null is read as 1 there.
     */
    var qty: Double? = 1.0
    var macros: Macros? = null
    var selectedType: String? = ConsumptionType.SERVING.value

    constructor(
        id: String?, label: String?, servingSize: Double?,
        qty: Double? = 1.0, macros: Macros? = null, selectedType: String? = ConsumptionType.SERVING.value
    ) : this() {
        this.id = id
        this.label = label
        this.servingSize = servingSize
        this.macros = macros
        this.qty = qty
        this.selectedType = selectedType
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each nullable Double or Macros
     * is preceded by an int flag where 0 means null, so changing either side alone shifts every
     * later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) Macros.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()
    )

    override fun toString(): String {
        return label ?: ""
    }

    override fun hashCode(): Int {
        // Lowercasing keeps servings whose labels differ only in case in the same hash bucket,
        // matching the case-insensitive label check in equals; a null label hashes to 0.
        return label?.toLowerCase()?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        // Two servings count as equal when both the id and the label (ignoring case) match; anything
        // that is not a Serving is never equal.
        return other is Serving && other.id == id && other.label.equals(label, ignoreCase = true)
    }

    /**
     * Case-sensitive alphabetical order by label, with a null label sorting as an empty string.
     */
    override fun compareTo(other: Serving): Int {
        return toString().compareTo(other.toString())
    }

    fun totalServingSize(): Double {
        // Example: qty 2.0 and servingSize 150.0 give 300.0; a null qty counts as 1, and a null
        // servingSize makes the total 0.
        return (qty ?: 1.0) * (servingSize ?: 0.0)
    }

    fun totalMacros(): Macros? {
        return if (macros != null) {
            // Scales the stored macros by qty, treating a null qty as 1.
            macros!!.times(qty ?: 1.0)
        } else null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
        if (servingSize != null) {
            parcel.writeInt(1)
            parcel.writeDouble(servingSize as Double)
        } else {
            parcel.writeInt(0)
        }
        if (qty != null) {
            parcel.writeInt(1)
            parcel.writeDouble(qty as Double)
        } else {
            parcel.writeInt(0)
        }
        if (macros != null) {
            parcel.writeInt(1)
            macros!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // Written last because the parcel constructor reads selectedType last.
        parcel.writeString(selectedType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Serving> {
        override fun createFromParcel(parcel: Parcel): Serving {
            return Serving(parcel)
        }

        override fun newArray(size: Int): Array<Serving?> {
            return arrayOfNulls(size)
        }
    }


}
