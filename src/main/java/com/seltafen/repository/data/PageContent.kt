/*
 * Holds a page's content and title, mapped to the Firestore fields "content" and "title", and lets
 * the pair travel through an Android Parcel.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName

data class PageContent(
    @get:PropertyName("content")
    @set:PropertyName("content")
    var content: String? = null,
    @get:PropertyName("title")
    @set:PropertyName("title")
    var title: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both strings go in a fixed order, content then title, and writeString accepts null, so no
     * presence flags are needed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<PageContent> {
        /**
         * Reads back by position only: swapping these would silently put the title into content.
         */
        override fun createFromParcel(parcel: Parcel): PageContent {
            return PageContent(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PageContent?> {
            return arrayOfNulls(size)
        }
    }
}
