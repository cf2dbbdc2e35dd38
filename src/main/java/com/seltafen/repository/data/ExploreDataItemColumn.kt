/*
 * Holds three float values read from the JSON keys lg, md and sm, and moves them between Android
 * components as a Parcel. The parcel constructor reads the floats in the order writeToParcel
 * writes them, so the two must change together.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ExploreDataItemColumn(
    @Json(name = "lg") var lg: Float,
    @Json(name = "md") var md: Float,
    @Json(name = "sm") var sm: Float
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(lg)
        parcel.writeFloat(md)
        parcel.writeFloat(sm)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because the Android Parcelable contract looks for a static
     * field of that name.
     */
    companion object CREATOR : Parcelable.Creator<ExploreDataItemColumn> {
        override fun createFromParcel(parcel: Parcel): ExploreDataItemColumn {
            return ExploreDataItemColumn(parcel)
        }

        override fun newArray(size: Int): Array<ExploreDataItemColumn?> {
            return arrayOfNulls(size)
        }
    }
}
