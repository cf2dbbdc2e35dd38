/*
 * Carries a named document's url, storage path and type as a value that Firestore maps by the
 * annotated getter names and that Android can pass between components as a Parcelable. The private
 * parcel constructor must read the four strings in the same order writeToParcel writes them, and
 * CREATOR rebuilds instances from that stream.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class Document(
        @get:PropertyName("name")
        val name: String = "",
        @get:PropertyName("url")
        val url: String = "",
        @get:PropertyName("s3Path")
        val s3Path: String = "",
        @get:PropertyName("type")
        val type: String = ""
) : Parcelable {
    /**
     * Each read is forced non-null with !!, which matches writeToParcel because all four fields
     * are non-null Strings.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(s3Path)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Document> {
        override fun createFromParcel(parcel: Parcel): Document {
            return Document(parcel)
        }

        override fun newArray(size: Int): Array<Document?> {
            return arrayOfNulls(size)
        }
    }
}
