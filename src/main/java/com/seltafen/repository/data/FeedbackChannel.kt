/*
 * Carries a label, type and url read from Firestore fields of the same names, and passes them
 * between Android components as a Parcelable.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class FeedbackChannel(
    @get:PropertyName("label")
    @set:PropertyName("label")
    var label: String? = null,

    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String? = null,

    @get:PropertyName("url")
    @set:PropertyName("url")
    var url: String? = null

) : Model(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(type)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedbackChannel> {
        override fun createFromParcel(parcel: Parcel): FeedbackChannel {
            // Reads the three strings in the same order writeToParcel wrote them; since all three
            // are strings, reordering either side would swap fields without any error.
            return FeedbackChannel(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<FeedbackChannel?> {
            return arrayOfNulls(size)
        }
    }
}
