/*
 * Holds one measurement entry (label, optional value and target, unit, storage key and optional
 * flag) and serializes it to an Android Parcel. Writing and reading follow the same field order,
 * with a presence int before each nullable number or boolean.
 */
package com.seltafen.fitness.modules.checkin.models

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.util.UnitUtils

data class MeasurementModel(
    val displayName: String?,
    val value: Double?,
    val unitType : UnitUtils.UnitMap,
    val firestoreKey: String,
    val target: Double? = 0.0,
    val optional: Boolean? = true
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<MeasurementModel> {
        /**
         * Mirrors writeToParcel field by field; optional comes back as a presence flag and then 1
         * or 0, so a written true reads back as 1 != 0, which is true.
         */
        override fun createFromParcel(parcel: Parcel): MeasurementModel {
            return MeasurementModel(
                parcel.readString(),
                if (parcel.readInt()!= 0) parcel.readDouble() else null,
                UnitUtils.UnitMap.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
        }

        override fun newArray(size: Int): Array<MeasurementModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayName)
        if (value!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(value)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(unitType.name)
        parcel.writeString(firestoreKey)
        if (target!=null) {
            parcel.writeInt(1)
            parcel.writeDouble(target)
        } else {
            parcel.writeInt(0)
        }
        // A non-null boolean takes two ints, for example false writes 1 then 0, while null writes
        // a single 0.
        if (optional!=null) {
            parcel.writeInt(1)
            parcel.writeInt(if (optional) 1 else 0) //true is 1 false is 0
        } else {
            parcel.writeInt(0)
        }
    }
}
