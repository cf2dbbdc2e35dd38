/*
 * Carries one measurement as a Parcelable: its key, a mutable value, and an optional tag, priority
 * and template. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * with an int flag written before the nullable priority and template. CREATOR is what Android uses
 * to rebuild the object.
 */
package com.seltafen.repository.components

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.data.Measurements
import com.seltafen.repository.util.UnitUtils

class MeasurementWrap(
    val key: String,
    var value: Double,
    val tag: TagWrap?,
    val priority: Long?,
    val measurementTemplate: Measurements?
) : Parcelable {

    /**
     * Asks the tag for the unit type string of this key and converts it through UnitUtils. With no
     * tag, null is passed on.
     */
    fun unit(): UnitUtils.UnitMap {
        return UnitUtils.getUnitTypeFromUnitString(tag?.unitTypeOf(key))
    }

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readSerializable() as TagWrap?,
        if (parcel.readInt() != 0) {
            parcel.readLong()
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            (Measurements.CREATOR.createFromParcel(parcel))
        } else {
            null
        }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeDouble(value)
        parcel.writeSerializable(tag)

        // Example: a null priority writes only 0. On reading, the constructor sees 0 and reads no
        // long, so the template flag that follows stays aligned.
        if (priority != null) {
            parcel.writeInt(1)
            parcel.writeLong(priority)
        } else {
            parcel.writeInt(0)
        }

        measurementTemplate?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MeasurementWrap> {
        override fun createFromParcel(parcel: Parcel): MeasurementWrap {
            return MeasurementWrap(parcel)
        }

        override fun newArray(size: Int): Array<MeasurementWrap?> {
            return arrayOfNulls(size)
        }
    }

}
