/*
 * Holds three settings that map to Firestore fields and can also travel in a Parcel. When no
 * values are supplied, masterName is true and weekTag is WeekTag.LEGACY's value, but a parcel
 * carrying null for them restores null.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class CalConfig(
    @get:PropertyName("master_name") @set:PropertyName("master_name")
    var masterName: Boolean? = true,

    @get:PropertyName("week_starts") @set:PropertyName("week_starts")
    var weekStarts: String? = null,

    @get:PropertyName("week_tag") @set:PropertyName("week_tag")
    var weekTag: String? = WeekTag.LEGACY.value
) : Model(), Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalConfig> {
            override fun createFromParcel(parcel: Parcel) =
                CalConfig(
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readString(),
                    parcel.readString()
                )

            override fun newArray(size: Int) = arrayOfNulls<CalConfig>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // When masterName is set, the inner writeInt(it) writes the presence flag 1 first, and the
        // outer writeInt then writes 1 or 0 for the value. When it is null, only the outer 0 is
        // written. So true gives 1,1 and null gives 0, which is the order createFromParcel reads.
        parcel.writeInt(if (masterName != null) 1.let {
            parcel.writeInt(it)
            if (masterName!!) 1 else 0
        } else 0)
        parcel.writeString(weekStarts)
        parcel.writeString(weekTag)
    }
}
