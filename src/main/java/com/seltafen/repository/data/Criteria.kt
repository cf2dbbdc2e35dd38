/*
 * Wraps an optional list of filter strings so Firestore can map it under the multi_list_filters
 * key and Android can pass it as a Parcelable.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class Criteria(
    @PropertyName("multi_list_filters") var multiListFilters: List<String>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()
    ) {
    }

    /**
     * A null list survives the round trip, because createStringArrayList returns null for what
     * writeStringList records as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(multiListFilters)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Criteria> {
        override fun createFromParcel(parcel: Parcel): Criteria {
            return Criteria(parcel)
        }

        override fun newArray(size: Int): Array<Criteria?> {
            return arrayOfNulls(size)
        }
    }
}
