/*
 * Describes one chat media item, mapped under the same keys by Gson through field annotations and
 * by Firestore through getter and setter annotations, and passed between components as a
 * Parcelable. Because aspect and completed are non-null, writeToParcel stores them with no
 * presence flags. createFromParcel reads the five values back in write order: a float, the Boolean
 * as an int, then three strings.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class ChatMedia(
    @field:SerializedName("aspect")
    @get:PropertyName("aspect")
    @set:PropertyName("aspect")
    var aspect: Float = 0.68f,
    @field:SerializedName("completed")
    @get:PropertyName("completed")
    @set:PropertyName("completed")
    var completed: Boolean = true,
    @field:SerializedName("identifier")
    @get:PropertyName("identifier")
    @set:PropertyName("identifier")
    var identifier: String? = null,
    @field:SerializedName("base_path")
    @get:PropertyName("base_path")
    @set:PropertyName("base_path")
    var base_path: String? = null,
    @field:SerializedName("imageData")
    @get:PropertyName("imageData")
    @set:PropertyName("imageData")
    var imageData: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(aspect)
        parcel.writeInt(if (completed) 1 else 0)
        parcel.writeString(identifier)
        parcel.writeString(base_path)
        parcel.writeString(imageData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatMedia> {
        override fun createFromParcel(parcel: Parcel): ChatMedia {
            // Any nonzero int is read back as true for completed.
            return ChatMedia(
                parcel.readFloat(), parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ChatMedia?> {
            return arrayOfNulls(size)
        }
    }
}
