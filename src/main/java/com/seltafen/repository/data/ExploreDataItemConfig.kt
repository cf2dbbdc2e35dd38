/*
 * Carries display settings parsed from JSON and flattens them into a Parcel and back.
 * writeToParcel writes type, stroke as 1 or 0, image_shape, the aspect map and then alignment, and
 * the parcel constructor reads them in that same order, so any new field needs matching positions
 * in both.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ExploreDataItemConfig(
    @Json(name = "type") var type: String,
    @Json(name = "stroke") var stroke: Boolean = false,
    @Json(name = "image_shape") var image_shape: String?,
    @Json(name = "image_aspect") var image_aspect: Map<String, Float?>?,
    @Json(name = "alignment") var alignment: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val map = mutableMapOf<String, Float?>()

            repeat(parcel.readInt()) {
                val key = parcel.readString()!!
                val value = if(parcel.readInt() != 0){
                    parcel.readFloat()
                } else {
                    null
                }
                map[key] = value
            }
            map
        } else null, parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(if (stroke) 1 else 0)
        parcel.writeString(image_shape)
        if (image_aspect != null) {
            parcel.writeInt(1)
            parcel.writeInt(image_aspect!!.size)

            image_aspect!!.entries.forEach {
                parcel.writeString(it.key)
                if(it.value != null){
                    parcel.writeInt(1)
                    parcel.writeFloat(it.value!!)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        // alignment comes after the whole map block, matching the final readString in the
        // constructor.
        parcel.writeString(alignment)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExploreDataItemConfig> {
        override fun createFromParcel(parcel: Parcel): ExploreDataItemConfig {
            return ExploreDataItemConfig(parcel)
        }

        override fun newArray(size: Int): Array<ExploreDataItemConfig?> {
            return arrayOfNulls(size)
        }
    }
}
