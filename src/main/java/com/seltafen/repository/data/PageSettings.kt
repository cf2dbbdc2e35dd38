/*
 * Carries two optional lists of Link objects, mapped to the Firestore fields "links" and
 * "social_links", and flattens them into a Parcel. The writer and CREATOR share a fixed layout:
 * other links first, then social links. Each list is led by an int flag where 0 means null.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName

data class PageSettings(
    @get:PropertyName("links")
    @set:PropertyName("links")
    var otherLinks: MutableList<Link>? = null,
    @get:PropertyName("social_links")
    @set:PropertyName("social_links")
    var socialLinks: MutableList<Link>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Each list is written as a presence flag, then its size and items
            if (otherLinks != null) {
                writeInt(1)
                writeInt(otherLinks!!.size)
                // Each Link writes its own fields, so Link's reader must consume exactly what its
                // writer puts out, or every later item is read from the wrong offset.
                otherLinks!!.forEach { it.writeToParcel(this, 0) }
            } else writeInt(0)

            if (socialLinks != null) {
                writeInt(1)
                writeInt(socialLinks!!.size)
                socialLinks!!.forEach { it.writeToParcel(this, 0) }
            } else writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<PageSettings> {
        override fun createFromParcel(parcel: Parcel): PageSettings {
            // Arguments are evaluated left to right, so the first flag and size belong to
            // otherLinks. Example: an empty otherLinks with a null socialLinks is written as 1, 0,
            // 0 and reads back as an empty ArrayList and null. A null list never turns into an
            // empty one.
            return PageSettings(
                if (parcel.readInt() != 0)
                    (0 until parcel.readInt()).mapTo(
                        ArrayList()
                    ) { Link.CREATOR.createFromParcel(parcel) } else null,
                if (parcel.readInt() != 0)
                    (0 until parcel.readInt()).mapTo(
                        ArrayList()
                    ) { Link.CREATOR.createFromParcel(parcel) } else null
            )
        }

        override fun newArray(size: Int): Array<PageSettings?> {
            return arrayOfNulls(size)
        }
    }
}
