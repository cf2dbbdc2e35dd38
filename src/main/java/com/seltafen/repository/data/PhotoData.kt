/*
 * Holds the state of a single photo view: whether it is completed, its image data as a string and
 * an identifier, with matching Firestore and Gson keys. Photo nests three of these and calls
 * writeToParcel and CREATOR directly, so this layout is part of Photo's parcel layout too.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class PhotoData(
    @get:PropertyName("completed")
    @set:PropertyName("completed")
    @field:SerializedName("completed")
    var completed: Boolean? = false,
    @get:PropertyName("image_data")
    @set:PropertyName("image_data")
    @field:SerializedName("image_data")
    var imageData: String? = null,
    @get:PropertyName("identifier")
    @set:PropertyName("identifier")
    @field:SerializedName("identifier")
    var identifier: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A nullable Boolean takes up to two ints, a presence flag and then 1 or 0. So true
        // becomes 1,1, false becomes 1,0 and null a single 0.
        if (completed != null) {
            dest.writeInt(1)
            dest.writeInt(if (completed!!) 1 else 0)
        } else dest.writeInt(0)
        dest.writeString(imageData)
        dest.writeString(identifier)
    }

    companion object CREATOR : Parcelable.Creator<PhotoData> {
        override fun createFromParcel(parcel: Parcel): PhotoData {
            // The second int is read only when the first is nonzero, mirroring the writer.
            return PhotoData(
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PhotoData?> {
            return arrayOfNulls(size)
        }
    }
}
