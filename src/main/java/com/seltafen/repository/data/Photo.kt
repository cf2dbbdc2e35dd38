/*
 * Describes one photo set, with an optional aspect value, an identifier, and back, front and side
 * PhotoData views. Each field uses the same key for Firestore and for Gson. It also packs itself
 * into a Parcel, where every nullable non-string field is preceded by an int flag (1 present, 0
 * null) and nested PhotoData writes itself inline. CREATOR must read in exactly the write order:
 * aspect, identifier, back, front, side.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class Photo(
    @get:PropertyName("aspect")
    @set:PropertyName("aspect")
    @field:SerializedName("aspect")
    var aspect: Float? = null,
    @get:PropertyName("identifier")
    @set:PropertyName("identifier")
    @field:SerializedName("identifier")
    var identifier: String? = null,
    @get:PropertyName("back")
    @set:PropertyName("back")
    @field:SerializedName("back")
    var back: PhotoData? = null,
    @get:PropertyName("front")
    @set:PropertyName("front")
    @field:SerializedName("front")
    var front: PhotoData? = null,
    @get:PropertyName("side")
    @set:PropertyName("side")
    @field:SerializedName("side")
    var side: PhotoData? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // The flag is needed because writeFloat has no null form: for an aspect of 1.5 the
            // parcel gets 1 then 1.5, for null just 0.
            if (aspect != null) {
                writeInt(1)
                writeFloat(aspect!!)
            } else {
                writeInt(0)
            }

            // writeString takes null directly, so identifier needs no flag.
            writeString(identifier)

            if (back != null) {
                writeInt(1)
                back!!.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }

            if (front != null) {
                writeInt(1)
                front!!.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }

            if (side != null) {
                writeInt(1)
                side!!.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo {
            // Each flag is read before its value. When a flag is 0 nothing more is read for that
            // field, so the next readInt is already the following field's flag.
            return Photo(
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) PhotoData.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) PhotoData.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) PhotoData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<Photo?> {
            return arrayOfNulls(size)
        }
    }
}
