/*
 * Holds one booking that maps each property to a Firestore field of the same name, and lets the
 * booking pass through an Android Parcel. writeToParcel and CREATOR.createFromParcel must handle
 * the fields in the same order: duration, isTrainerBooking, status, time, uid, trainerTs, then
 * clientTs. Each nullable field that is not a String is preceded by an int flag, 1 when present
 * and 0 when null, so nulls survive the round trip.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/**
 * Every property defaults to null, which gives Kotlin a no-argument constructor for Firestore to
 * call before it fills the fields through the setters.
 */
data class Booking(
    @get:PropertyName("duration") @set:PropertyName("duration")
    var duration: Int? = null,

    @get:PropertyName("isTrainerBooking") @set:PropertyName("isTrainerBooking")
    var isTrainerBooking: Boolean? = null,

    @get:PropertyName("status") @set:PropertyName("status")
    var status: String? = null,

    @get:PropertyName("time") @set:PropertyName("time")
    var time: Timestamp? = null,

    @get:PropertyName("uid") @set:PropertyName("uid")
    var uid: String? = null,

    @get:PropertyName("trainerTs") @set:PropertyName("trainerTs")
    var trainerTs: Timestamp? = null,

    @get:PropertyName("clientTs") @set:PropertyName("clientTs")
    var clientTs: Timestamp? = null,
) : Model(), Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Booking> {
            // Each read mirrors a write in writeToParcel. A flag of 0 means no value follows, so
            // nothing more is read for that field: a null duration is the single int 0, while a
            // duration of 45 is 1 then 45.
            override fun createFromParcel(parcel: Parcel) =
                Booking(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) Timestamp.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) Timestamp.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) Timestamp.CREATOR.createFromParcel(parcel) else null
                )

            override fun newArray(size: Int) = arrayOfNulls<Booking>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration!!)
        } else parcel.writeInt(0)

        if (isTrainerBooking != null) {
            parcel.writeInt(1)
            // The Boolean is stored as an int after its flag, so true writes 1,1 and false writes
            // 1,0.
            parcel.writeInt(if (isTrainerBooking!!) 1 else 0)
        } else parcel.writeInt(0)
        // Strings need no flag because writeString and readString carry null themselves.
        parcel.writeString(status)

        if (time != null) {
            parcel.writeInt(1)
            // Timestamp writes its own fields here, and createFromParcel reads them back with
            // Timestamp.CREATOR at this same position.
            time!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)

        parcel.writeString(uid)

        if (trainerTs != null) {
            parcel.writeInt(1)
            trainerTs!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)

        if (clientTs != null) {
            parcel.writeInt(1)
            clientTs!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
    }
}

const val FALLBACK_CANCEL_BY = 15
