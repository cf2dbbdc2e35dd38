/*
 * Describes a client app and device as stored in Firestore, and lets it pass through Android
 * Parcels. PropertyName maps the Kotlin names to hyphenated or underscored keys. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Strings go in
 * directly, while the Long and the Timestamp each sit behind an int flag: 1 when present, 0 when
 * null.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

data class ProfileAppInfo(
    @get:PropertyName("client-version")
    @set:PropertyName("client-version")
    var client_version: String? = null,
    @get:PropertyName("client-version-number")
    @set:PropertyName("client-version-number")
    var client_version_number: Long? = null,
    @get:PropertyName("device_model")
    @set:PropertyName("device_model")
    var device_model: String? = null,
    @get:PropertyName("device_name")
    @set:PropertyName("device_name")
    var device_name: String? = null,
    @get:PropertyName("last_seen")
    @set:PropertyName("last_seen")
    var last_seen: Timestamp? = null,
    @get:PropertyName("os-type")
    @set:PropertyName("os-type")
    var os_type: String? = null,
    @get:PropertyName("os-version")
    @set:PropertyName("os-version")
    var os_version: String? = null,
) : Parcelable {
    // Nullable values are preceded by an int flag: 1 when present, 0 when null
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) Timestamp.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(client_version)
        // The property is copied into a local because a var property cannot be smart-cast to
        // non-null.
        val clientVersionNumber = client_version_number
        if (clientVersionNumber != null) {
            parcel.writeInt(1)
            parcel.writeLong(clientVersionNumber)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(device_model)
        parcel.writeString(device_name)
        val lastSeen = last_seen
        if (lastSeen != null) {
            parcel.writeInt(1)
            // Timestamp writes its own fields here, and the constructor reads them back with
            // Timestamp.CREATOR right after the flag.
            lastSeen.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(os_type)
        parcel.writeString(os_version)
    }

    /**
     * The content holds no file descriptors, so no flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when
         * unparceling.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileAppInfo> {
            override fun createFromParcel(parcel: Parcel): ProfileAppInfo {
                return ProfileAppInfo(parcel)
            }

            override fun newArray(size: Int): Array<ProfileAppInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
