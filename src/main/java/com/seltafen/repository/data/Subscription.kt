/*
 * Holds a subscription record as five nullable strings that Firestore maps by their named
 * properties, and that Android can pass between components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and Creator reads them back in that same order.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName

data class Subscription(@get:PropertyName("id") @set:PropertyName("id") var id: String? = null,
                        @get:PropertyName("lastPaid") @set:PropertyName("lastPaid") var lastPaid: String? = null,
                        @get:PropertyName("renewsOn") @set:PropertyName("renewsOn") var renewsOn: String? = null,
                        @get:PropertyName("cancelledOn") @set:PropertyName("cancelledOn") var cancelledOn: String? = null,
                        @get:PropertyName("status") @set:PropertyName("status") var status: String? = null) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Subscription> = Creator()
    }

    class Creator : Parcelable.Creator<Subscription> {
        override fun createFromParcel(parcel: Parcel): Subscription {
            // The reads must follow the write order in writeToParcel: id, lastPaid, renewsOn,
            // cancelledOn, status. Reordering either side swaps the values.
            return Subscription(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<Subscription?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(lastPaid)
        parcel.writeString(renewsOn)
        parcel.writeString(cancelledOn)
        parcel.writeString(status)
    }
}
