/*
 * Holds a named URL mapped from Firestore, and writes and reads it through an Android Parcel field
 * by field.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class Link(
    @get:PropertyName("name") @set:PropertyName("name") var name: String? = null,
    @get:PropertyName("url") @set:PropertyName("url") var url: String? = null
) : Parcelable {

    /**
     * Reads name and then url, the order writeToParcel writes them. Changing the order on either
     * side would swap the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Null strings are written as they are, so a Link with no name or url still round-trips.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Link> {
        override fun createFromParcel(parcel: Parcel): Link {
            return Link(parcel)
        }

        override fun newArray(size: Int): Array<Link?> {
            return arrayOfNulls(size)
        }
    }
}
