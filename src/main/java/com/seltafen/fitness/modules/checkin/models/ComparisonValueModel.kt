/*
 * Carries a named pair of optional numeric values with a unit and optional start and end colors,
 * and lets it travel inside an Android Parcel. writeToParcel emits fields in a fixed order, with
 * each nullable number preceded by an int flag of 1 for present or 0 for absent.
 * CREATOR.createFromParcel reads the same sequence back, so both methods must change together.
 */
package com.seltafen.fitness.modules.checkin.models

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.util.UnitUtils

data class ComparisonValueModel(
    val firestoreKey: String,
    val name: String?,
    val value1: Double?,
    val value2: Double?,
    val unitType: UnitUtils.UnitMap,
    val startColor: Int? = null,
    val endColor: Int? = null
) : Parcelable {

    /**
     * Reads each flag before its value, so a 0 flag yields null without consuming a number; the
     * unit is restored by enum name, and a missing name throws.
     */
    companion object CREATOR : Parcelable.Creator<ComparisonValueModel> {
        override fun createFromParcel(parcel: Parcel): ComparisonValueModel {
            return ComparisonValueModel(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt()!= 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                UnitUtils.UnitMap.valueOf(parcel.readString()!!),
                if (parcel.readInt()!= 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<ComparisonValueModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firestoreKey)
        parcel.writeString(name)
        if (value1!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(value1)
        } else {
            parcel.writeInt(0)
        }

        if (value2!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(value2)
        } else {
            parcel.writeInt(0)
        }
        // The unit travels as its enum constant name, so valueOf on read needs that constant to
        // still exist.
        parcel.writeString(unitType.name)
        if (startColor!=null) {
            parcel.writeInt(1)
            parcel.writeInt(startColor)
        } else {
            parcel.writeInt(0)
        }

        if (endColor != null) {
            parcel.writeInt(1)
            parcel.writeInt(endColor)
        } else {
            parcel.writeInt(0)
        }
    }
}
