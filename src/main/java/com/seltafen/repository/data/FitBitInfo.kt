/*
 * Holds an access token, a refresh token and a user id read from the Firestore fields
 * access_token, refresh_token and user_id, and passes them between Android components as a
 * Parcelable.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class FitBitInfo(
    @get:PropertyName("access_token") @set:PropertyName("access_token") var accessToken: String? = null,
    @get:PropertyName("refresh_token") @set:PropertyName("refresh_token") var refreshToken: String? = null,
    @get:PropertyName("user_id") @set:PropertyName("user_id") var userId: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FitBitInfo> {
        override fun createFromParcel(parcel: Parcel): FitBitInfo {
            // Argument order matches writeToParcel (accessToken, refreshToken, userId); swapping
            // either side would mix up the tokens without any error.
            return FitBitInfo(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<FitBitInfo?> {
            return arrayOfNulls(size)
        }
    }
}
