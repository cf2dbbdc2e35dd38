/*
 * MiscBMR wraps an optional Macros under the Firestore name macros and parcels it as a flag int,
 * followed by the Macros parcel data when present.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class MiscBMR(
    @set:PropertyName("macros")
    @get:PropertyName("macros")
    var macros: Macros? = null
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        macros?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

    }

    companion object CREATOR : Parcelable.Creator<MiscBMR> {
        override fun createFromParcel(parcel: Parcel): MiscBMR {
            return MiscBMR(
                if (parcel.readInt() != 0) Macros.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<MiscBMR?> {
            return arrayOfNulls(size)
        }
    }
}
