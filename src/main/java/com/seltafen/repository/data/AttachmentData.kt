/*
 * Carries attachment metadata that Firestore and Gson map by the same keys, and lets it travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor share one
 * fixed field order. The Boolean is written as 1 or 0, and nullable size and duration each get a
 * leading 1/0 presence flag so the reader knows whether a value follows.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class AttachmentData(
        @get:PropertyName("completed")
        @set:PropertyName("completed")
        @SerializedName("completed")
        var completed: Boolean = true,

        @get:PropertyName("identifier")
        @set:PropertyName("identifier")
        @SerializedName("identifier")
        var identifier: String? = null,

        @get:PropertyName("base_path")
        @set:PropertyName("base_path")
        @SerializedName("base_path")
        var base_path: String? = null,

        @get:PropertyName("size")
        @set:PropertyName("size")
        @SerializedName("size")
        var size: Long? = null,

        @get:PropertyName("aspect")
        @set:PropertyName("aspect")
        @SerializedName("aspect")
        var aspect: Float = 0.68f,

        @get:PropertyName("imageData")
        @set:PropertyName("imageData")
        @SerializedName("imageData")
        var imageData: String? = null,

        @get:PropertyName("duration")
        @set:PropertyName("duration")
        @SerializedName("duration")
        var duration: Int? = null) : Parcelable {
    /**
     * Must read in exactly the order writeToParcel writes. Adding or moving a field on one side
     * only shifts every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0)
                parcel.readLong()
            else null,
            parcel.readFloat(),
            parcel.readString(),
            if (parcel.readInt() != 0)
                parcel.readInt()
            else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (completed) 1 else 0)
        parcel.writeString(identifier)
        parcel.writeString(base_path)
        // For size 2048 this writes 1 then 2048. For null it writes only 0, which the constructor
        // turns back into null without reading a long.
        if (size != null) {
            parcel.writeInt(1)
            parcel.writeLong(size!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeFloat(aspect)
        parcel.writeString(imageData)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Named CREATOR so Android finds the static field it needs to rebuild instances. newArray
     * returns null slots for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<AttachmentData> {
        override fun createFromParcel(parcel: Parcel): AttachmentData {
            return AttachmentData(parcel)
        }

        override fun newArray(size: Int): Array<AttachmentData?> {
            return arrayOfNulls(size)
        }
    }
}
