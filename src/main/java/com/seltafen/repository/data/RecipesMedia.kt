/*
 * Holds a recipe media entry's type and url strings under the Firestore keys type and url, and
 * makes the entry Parcelable.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName

data class RecipesMedia(@get:PropertyName("type") @set:PropertyName("type") var type: String = "", @get:PropertyName("url") @set:PropertyName("url") var urls: String = "") : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(urls)
    }

    companion object CREATOR : Parcelable.Creator<RecipesMedia> {
        override fun createFromParcel(parcel: Parcel): RecipesMedia {
            // Reads the two strings in the order writeToParcel wrote them; the non-null assertion
            // throws if either read returns null.
            return RecipesMedia(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RecipesMedia?> {
            return arrayOfNulls(size)
        }
    }


}
