/*
 * MediaModel holds a media item's type, url, secure flag and mimeType under Firestore property
 * names. Its hand-written writeToParcel and createFromParcel must keep the same field order: type,
 * url, secure, mimeType. resolveUrl resolves the URL the same way as Media, appending an fbtoken
 * query parameter for secure videos when a signed-in user's ID token is available.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.PropertyName

data class MediaModel(
    @set:PropertyName("type")
    @get:PropertyName("type")
    var type: String? = null,

    @set:PropertyName("url")
    @get:PropertyName("url")
    var url: String? = null,

    @set:PropertyName("secure")
    @get:PropertyName("secure")
    var secure: Boolean? = null,

    @set:PropertyName("mimeType")
    @get:PropertyName("mimeType")
    var mimeType: String? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<MediaModel> {
        override fun createFromParcel(parcel: Parcel): MediaModel {
            return MediaModel(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MediaModel?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Checked if media is video and secured and also resolved media url
     */
    fun resolveUrl(block: (String?) -> Unit) {

        // Items that are not videos or not secure, including those where secure is null, get the
        // stored url at once, before resolveUrl returns.
        if (secure == true && type == "video") {

            val auth = FirebaseAuth.getInstance()
            val user: FirebaseUser? = auth.currentUser
            user?.run {

                getIdToken(false)
                    ?.addOnSuccessListener {
                        if (it.token.isNullOrEmpty()) {
                            block(url)
                        } else {
                            block("${url}?fbtoken=${it.token}")
                        }
                    }
                    ?.addOnFailureListener {
                        // On token failure, as with a null or empty token, the caller still
                        // receives the plain url.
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
        parcel.writeString(url)
        secure?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(mimeType)
    }
}
