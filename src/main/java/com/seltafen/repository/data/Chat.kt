/*
 * Holds one chat message under the same field names for Firestore (through PropertyName) and Gson
 * (through SerializedName), and lets it travel between Android components as a Parcelable. The
 * secondary constructor reads the fields in exactly the order writeToParcel writes them, so the
 * two must always change together. Each nullable Parcelable field and the deleted flag is written
 * after an int marker: 1 means a value follows and 0 means null. CREATOR is the entry point
 * Android uses to rebuild a Chat from a Parcel, and it hands the work to that constructor.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class Chat(
    @SerializedName("authorId")
    @get:PropertyName("authorId")
    @set:PropertyName("authorId")
    var authorId: String? = null,

    @SerializedName("body")
    @get:PropertyName("body")
    @set:PropertyName("body")
    var body: String? = null,

    @SerializedName("timestamp")
    @get:PropertyName("timestamp")
    @set:PropertyName("timestamp")
    var timestamp: Timestamp? = null,

    @SerializedName("_uat")
    @get:PropertyName("_uat")
    @set:PropertyName("_uat")
    var _uat: Timestamp? = null,

    @SerializedName("type")
    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String? = null,

    @SerializedName("sub_type")
    @get:PropertyName("sub_type")
    @set:PropertyName("sub_type")
    var sub_type: String? = null,

    @SerializedName("media")
    @get:PropertyName("media")
    @set:PropertyName("media")
    var media: ChatMedia? = null,

    @SerializedName("attachment")
    @get:PropertyName("attachment")
    @set:PropertyName("attachment")
    var attachment: AttachmentData? = null,

    @SerializedName("deepLink")
    @get:PropertyName("deepLink")
    val deepLink: String? = null,

    @SerializedName("staffId")
    @get:PropertyName("staffId")
    val staffId: String? = null,

    @SerializedName("deleted")
    @get:PropertyName("deleted")
    val deleted: Boolean? = null,

    @SerializedName("messageId")
    @get:PropertyName("messageId")
    var messageId: String? = null,

    @SerializedName("groupId")
    @get:PropertyName("groupId")
    var groupId: String? = null
) : Model(), Parcelable {
    // Rebuilds a Chat from a Parcel. Each read lines up by position with a constructor parameter
    // and with a write in writeToParcel, so adding or reordering a field means changing both
    // places.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else Timestamp.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else Timestamp.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else ChatMedia.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else AttachmentData.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authorId)
        parcel.writeString(body)
        // A marker int comes before each Timestamp so the constructor knows whether to call
        // Timestamp.CREATOR. A null value writes only the 0.
        timestamp?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        _uat?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(type)
        parcel.writeString(sub_type)
        media?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        attachment?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(deepLink)
        parcel.writeString(staffId)
        // Encodes three states: null writes 0, true writes 1 then 1, and false writes 1 then 0.
        deleted?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(messageId)
        parcel.writeString(groupId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Chat> {
            override fun createFromParcel(parcel: Parcel): Chat {
                return Chat(parcel)
            }

            override fun newArray(size: Int): Array<Chat?> {
                return arrayOfNulls(size)
            }
        }
    }
}
