/*
 * Holds one group chat record that Firestore maps to and from a document, and that can also be
 * passed through Android Parcels. Each property is bound to its Firestore key on both the getter
 * and the setter, so reads and writes use the same name. writeToParcel and the Parcel constructor
 * form a pair that must keep the same field order and encoding. CREATOR is the entry point Android
 * uses to rebuild instances from a Parcel.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor on the JVM,
 * which Firestore's object mapping needs. Every field is nullable, so a missing key in a document
 * simply stays null.
 */
data class GroupChats(
    @get:PropertyName("_cat") @set:PropertyName("_cat")
    var _cat: Timestamp? = null,
    @get:PropertyName("_muat") @set:PropertyName("_muat")
    var _muat: Timestamp? = null,
    @get:PropertyName("_uat") @set:PropertyName("_uat")
    var _uat: Timestamp? = null,
    @get:PropertyName("arn") @set:PropertyName("arn")
    var arn: String? = null,
    @get:PropertyName("cid") @set:PropertyName("cid")
    var cid: String? = null,
    @get:PropertyName("deletable") @set:PropertyName("deletable")
    var deletable: Boolean? = null,
    @get:PropertyName("deleted") @set:PropertyName("deleted")
    var deleted: Boolean? = null,
    @get:PropertyName("desc") @set:PropertyName("desc")
    var desc: String? = null,
    @get:PropertyName("last_message_authorId") @set:PropertyName("last_message_authorId")
    var lastMessageAuthorId: String? = null,
    @get:PropertyName("last_message_body") @set:PropertyName("last_message_body")
    var lastMessageBody: String? = null,
    @get:PropertyName("last_message_id") @set:PropertyName("last_message_id")
    var lastMessageId: String? = null,
    @get:PropertyName("last_message_timestamp") @set:PropertyName("last_message_timestamp")
    var lastMessageTimestamp: Timestamp? = null,
    @get:PropertyName("last_message_type") @set:PropertyName("last_message_type")
    var lastMessageType: String? = null,
    @get:PropertyName("name") @set:PropertyName("name")
    var name: String? = null,
    @get:PropertyName("ref_name") @set:PropertyName("ref_name")
    var refName: String? = null,
    @get:PropertyName("thumbnail") @set:PropertyName("thumbnail")
    var thumbnail: String? = null,
    @get:PropertyName("total_clients") @set:PropertyName("total_clients")
    var totalClients: Int? = null,
    @get:PropertyName("total_messages") @set:PropertyName("total_messages")
    var totalMessages: Int? = null,
    @get:PropertyName("type") @set:PropertyName("type")
    var type: String? = null
) : Parcelable {
    // Reads values in exactly the order writeToParcel wrote them. Adding, removing or reordering a
    // field on only one side shifts every later read onto the wrong bytes.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            Timestamp.CREATOR.createFromParcel(parcel)
        } else null,
        if (parcel.readInt() != 0) {
            Timestamp.CREATOR.createFromParcel(parcel)
        } else null,
        if (parcel.readInt() != 0) {
            Timestamp.CREATOR.createFromParcel(parcel)
        } else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readInt() != 0
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt() != 0
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            Timestamp.CREATOR.createFromParcel(parcel)
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Ints use the same flag scheme: a totalClients of 5 arrives as 1,5.
            parcel.readInt()
        } else null,
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else null,
        parcel.readString()
    ) {
    }

    // Timestamps, Booleans and Ints are each written with a presence flag, because Parcel has no
    // null marker for them.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        _cat?.let {
            parcel.writeInt(1)
            // Uses the Timestamp's own parcel format, which the constructor reads back through
            // Timestamp.CREATOR.
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        _muat?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        _uat?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        // writeString already encodes null, so strings need no separate flag.
        parcel.writeString(arn)
        parcel.writeString(cid)
        deletable?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        deleted?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(desc)
        parcel.writeString(lastMessageAuthorId)
        parcel.writeString(lastMessageBody)
        parcel.writeString(lastMessageId)
        lastMessageTimestamp?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(lastMessageType)
        parcel.writeString(name)
        parcel.writeString(refName)
        parcel.writeString(thumbnail)
        totalClients?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        totalMessages?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
    }

    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GroupChats> = object : Parcelable.Creator<GroupChats> {
            override fun createFromParcel(parcel: Parcel): GroupChats {
                return GroupChats(parcel)
            }

            // Returns an array of nulls for the caller to fill when it unparcels arrays.
            override fun newArray(size: Int): Array<GroupChats?> {
                return arrayOfNulls(size)
            }
        }
    }

}
