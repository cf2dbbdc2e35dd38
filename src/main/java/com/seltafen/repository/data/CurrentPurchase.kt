/*
 * Pairs a date string with an optional CurrentPurchasePack and makes both Parcelable. The date is
 * written first, then the pack through its own writeToParcel, matching the order of the parcel
 * constructor.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class CurrentPurchase(
    @PropertyName("date") var date: String? = null,
    @PropertyName("pack") var pack: CurrentPurchasePack? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) CurrentPurchasePack.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        val pack = pack
        // The 1/0 flag tells the parcel constructor whether pack data follows; without it the
        // reader would take the pack's first field as the flag.
        if (pack != null) {
            parcel.writeInt(1)
            pack.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CurrentPurchase> {
        override fun createFromParcel(parcel: Parcel): CurrentPurchase {
            return CurrentPurchase(parcel)
        }

        override fun newArray(size: Int): Array<CurrentPurchase?> {
            return arrayOfNulls(size)
        }
    }
}
