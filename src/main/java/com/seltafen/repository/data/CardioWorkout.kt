/*
 * Holds a title, two duration fields and a list of target heart rates that map to Firestore
 * fields. targetHeartRate also carries a Gson name. The class can pass through a Parcel, and
 * writeToParcel and createFromParcel must keep the same order: title, duration, durationV2, then
 * the list. Each nullable Int and the list are preceded by a 1 or 0 presence flag.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class CardioWorkout(
    @get:PropertyName("title") @set:PropertyName("title")
    var title: String? = null,

    @get:PropertyName("duration") @set:PropertyName("duration")
    var duration: Int? = null,

    @get:PropertyName("durationv2") @set:PropertyName("durationv2")
    var durationV2: Int? = null,

    @field:SerializedName("target_hr")
    @get:PropertyName("target_hr") @set:PropertyName("target_hr")
    var targetHeartRate: List<Int>? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CardioWorkout> {
            override fun createFromParcel(parcel: Parcel): CardioWorkout {
                val title = parcel.readString()
                val duration = if (parcel.readInt() != 0) parcel.readInt() else null
                val durationV2 = if (parcel.readInt() != 0) parcel.readInt() else null
                var tempList: List<Int>? = null
                // The list is stored as a flag, its size, then each element. So [120, 150] is 1,
                // 2, 120, 150, and null is a single 0. An empty list is stored as 1, 0 and comes
                // back empty rather than null.
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    tempList = ArrayList(count)
                    repeat(count) {
                        tempList.add(parcel.readInt())
                    }
                }
                // Arguments go in constructor order, matching the order the values were read.
                return CardioWorkout(title, duration, durationV2, tempList)
            }

            override fun newArray(size: Int): Array<CardioWorkout?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Title comes first with no flag, since writeString records null itself.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration!!)
        } else parcel.writeInt(0)
        if (durationV2 != null) {
            parcel.writeInt(1)
            parcel.writeInt(durationV2!!)
        } else parcel.writeInt(0)
        if (targetHeartRate != null) {
            parcel.writeInt(1)
            val size = targetHeartRate!!.size
            parcel.writeInt(size)
            // Elements are written by index in list order, which the repeat loop in
            // createFromParcel relies on to rebuild the same sequence.
            for (i in 0 until size) {
                parcel.writeInt(targetHeartRate!![i])
            }
        } else parcel.writeInt(0)
    }
}
