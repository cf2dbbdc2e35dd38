/*
 * Media describes one media item whose fields map to Firestore properties, with type and url also
 * named for Moshi JSON. It is Parcelable by hand: writeToParcel and CREATOR.createFromParcel must
 * handle the same seven fields in the same order, writing each nullable Boolean or Int as a
 * presence flag followed by its value. resolveUrl hands the caller a URL, adding a Firebase ID
 * token for secure videos.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.PropertyName
import com.squareup.moshi.Json

data class Media(
    @set:PropertyName("type")
    @get:PropertyName("type")
    @Json(name = "type")
    var type: String? = null,

    @set:PropertyName("thumbnailUrl")
    @get:PropertyName("thumbnailUrl")
    var thumbnailUrl: String? = null,

    @set:PropertyName("url")
    @get:PropertyName("url")
    @Json(name = "url")
    var url: String? = null,

    @set:PropertyName("secure")
    @get:PropertyName("secure")
    var secure: Boolean? = null,

    @set:PropertyName("videoHeight")
    @get:PropertyName("videoHeight")
    var videoHeight: Int? = null,

    @set:PropertyName("videoWidth")
    @get:PropertyName("videoWidth")
    var videoWidth: Int? = null,

    @set:PropertyName("status")
    @get:PropertyName("status")
    var status: String? = null

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Media> {
        override fun createFromParcel(parcel: Parcel): Media {
            return Media(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Checked if media is video and secured and also resolved media url
     */
    fun resolveUrl(block: (String?) -> Unit) {

        // secure == true treats null as not secure, so anything but a secure video goes straight
        // to block(url).
        if (secure == true && type == "video") {

            val auth = FirebaseAuth.getInstance()
            val user: FirebaseUser? = auth.currentUser
            user?.run {

                // Passing false asks for a cached token without forcing a refresh; block then runs
                // later from the task listeners, not before resolveUrl returns.
                getIdToken(false)
                    ?.addOnSuccessListener {
                        if (it.token.isNullOrEmpty()) {
                            block(url)
                        } else {
                            // A token abc yields url?fbtoken=abc; an empty token or a failed
                            // request falls back to the bare url.
                            block("${url}?fbtoken=${it.token}")
                        }
                    }
                    ?.addOnFailureListener {
                        block(url)
                    }
            }
            return
        }
        block(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(url)
        // Uses the same flag-then-value layout that createFromParcel reads.
        secure?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        videoHeight?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        videoWidth?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(status)
    }
}
