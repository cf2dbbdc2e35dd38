/*
 * Holds a member's state in one group: join time, read flag, read count, read-up-to time, mute and
 * write access. The PropertyName annotations map it to Firestore fields, and Parcel conversion is
 * written by hand. writeToParcel and CREATOR.createFromParcel must visit the six fields in the
 * same order: from, read, mute, read_count, till, write. Each field is stored as an int presence
 * flag, followed by its value only when the flag is 1, so null survives the round trip instead of
 * becoming false or zero.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Firestore can use before filling the fields through the annotated setters.
 */
data class GroupPart(

        /** If user joined in a Group, this is the timestamp when they joined. */
        @get:PropertyName("from") @set:PropertyName("from") var from: Timestamp? = null,

        /** Message has been read? */
        @get:PropertyName("read") @set:PropertyName("read") var read: Boolean? = null,

        /** This group is muted? */
        @get:PropertyName("mute") @set:PropertyName("mute") var mute: Boolean? = null,

        /** Read Count*/
        @get:PropertyName("read_count") @set:PropertyName("read_count") var read_count: Int? = null,

        /**
         * The time till which messages are read.
         */
        @get:PropertyName("till") @set:PropertyName("till") var till: Timestamp? = null,

        /**
         * User have write permission in this group.
         */
        @get:PropertyName("write") @set:PropertyName("write") var write: Boolean? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go in as an int after the flag. For example, read = true writes 1, 1; read = false
     * writes 1, 0; read = null writes a single 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (from != null) {
            parcel.writeInt(1)
            // Timestamp writes its own layout here and is read back by Timestamp.CREATOR, so the
            // two must stay paired.
            from?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (read != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (read!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (mute != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (mute!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (read_count != null) {
            parcel.writeInt(1)
            parcel.writeInt(read_count!!)
        } else {
            parcel.writeInt(0)
        }
        if (till != null) {
            parcel.writeInt(1)
            till?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (write != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (write!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupPart> = object : Parcelable.Creator<GroupPart> {

            override fun createFromParcel(`in`: android.os.Parcel): GroupPart {
                // Each flag decides whether the next value is consumed; reading a value when the
                // flag is 0 would shift every later field out of place.
                val from = if (`in`.readInt() == 0) null else Timestamp.CREATOR.createFromParcel(`in`)
                val read = if (`in`.readInt() == 0) null else `in`.readInt() != 0
                val mute = if (`in`.readInt() == 0) null else `in`.readInt() != 0
                val readCount = if (`in`.readInt() == 0) null else `in`.readInt()
                val till = if (`in`.readInt() == 0) null else Timestamp.CREATOR.createFromParcel(`in`)
                val write = if (`in`.readInt() == 0) null else `in`.readInt() != 0
                return GroupPart(from, read, mute, readCount, till, write)
            }

            override fun newArray(size: Int): Array<GroupPart?> {
                return arrayOfNulls(size)
            }
        }
    }
}
