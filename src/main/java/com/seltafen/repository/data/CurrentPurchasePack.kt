/*
 * Holds six strings and an optional Int duration, named by Firestore keys, and writes them to a
 * parcel in declaration order. Only duration needs a presence flag; the strings go through
 * writeString and readString directly.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class CurrentPurchasePack(
    @PropertyName("title") var title: String? = null,
    @PropertyName("pack_id") var pack_id: String? = null,
    @PropertyName("duration") var duration: Int? = null,
    @PropertyName("duration_type") var duration_type: String? = null,
    @PropertyName("id") var id: String? = null,
    @PropertyName("mode") var mode: String? = null,
    @PropertyName("subs_duration_type") var subs_duration_type: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(pack_id)
        // A non-null duration is preceded by a presence flag; null writes only the 0 flag
        if (duration != null) parcel.writeInt(1)
        // For null, the elvis supplies the 0 that serves as the absent flag, so this one call
        // writes either the value or the flag.
        parcel.writeInt(duration ?: 0)
        parcel.writeString(duration_type)
        parcel.writeString(id)
        parcel.writeString(mode)
        parcel.writeString(subs_duration_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CurrentPurchasePack> {
        override fun createFromParcel(parcel: Parcel): CurrentPurchasePack {
            return CurrentPurchasePack(parcel)
        }

        override fun newArray(size: Int): Array<CurrentPurchasePack?> {
            return arrayOfNulls(size)
        }
    }
}
