/*
 * Holds trial billing details from Firestore and lets them pass between Android components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must keep the same field order: three
 * strings first, then cost and days in their flagged form.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName

data class Trial(
    @get:PropertyName("billing_date")
    @set:PropertyName("billing_date")
    var billingDate: String? = null,

    @get:PropertyName("duration_type")
    @set:PropertyName("duration_type")
    var durationType: String? = null,

    @get:PropertyName("status")
    @set:PropertyName("status")
    var status: String? = null,

    @get:PropertyName("cost")
    @set:PropertyName("cost")
    var cost: Int? = null,

    @get:PropertyName("days")
    @set:PropertyName("days")
    var days: Int? = null,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(billingDate)
        writeString(durationType)
        writeString(status)
        // nullable ints are written as a presence flag followed by the value
        if (cost != null) {
            writeInt(1)
            writeInt(cost!!)
        } else {
            writeInt(0)
        }
        if (days != null) {
            writeInt(1)
            writeInt(days!!)
        } else {
            writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Trial> {
        /**
         * Arguments are evaluated left to right, so each flag read decides whether the next int is
         * read as a value. For example, cost 50 is written as 1 then 50 and reads back as 50,
         * while a single 0 gives null.
         */
        override fun createFromParcel(source: Parcel): Trial = Trial(
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null,
            if (source.readInt() != 0) source.readInt() else null,
        )

        override fun newArray(size: Int): Array<Trial?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Trial> = Creator()
    }
}
