/*
 * Holds a report record mapped to Firestore fields through PropertyName pairs, and makes it
 * Parcelable so it can be passed between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: cid, payload, reporters,
 * timestamp, type.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

data class Report(
    @get:PropertyName("cid") @set:PropertyName("cid")
    var cid: String? = null,
    @get:PropertyName("pay_load") @set:PropertyName("pay_load")
    var payload: Chat? = null,
    @get:PropertyName("reporters") @set:PropertyName("reporters")
    var reporters: HashMap<String, Timestamp>? = null,
    @get:PropertyName("timestamp") @set:PropertyName("timestamp")
    var timestamp: Timestamp? = null,
    @get:PropertyName("type") @set:PropertyName("type")
    var type: String? = null
) : Parcelable {

    /**
     * Each nullable object field is written after an int flag, 1 when present and 0 when null,
     * while the two strings go straight to writeString, which accepts null. createFromParcel reads
     * exactly this sequence, so adding or reordering a field here needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cid)
        if (payload != null) {
            parcel.writeInt(1)
            payload!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (reporters != null) {
            parcel.writeInt(1)
            // The map is written as flag, entry count, then key and Timestamp for each entry; a
            // map of two entries writes 1, 2, key, stamp, key, stamp.
            parcel.writeInt(reporters!!.size)
            for (i in reporters!!) {
                parcel.writeString(i.key)
                i.value.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (timestamp != null) {
            parcel.writeInt(1)
            timestamp!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Report> {
        override fun createFromParcel(parcel: Parcel): Report {

            val cid = parcel.readString()
            // The payload is read with Chat.CREATOR, matching the Chat writeToParcel call used
            // when writing.
            val payload_loadChat: Chat? = if (parcel.readInt() != 0) Chat.CREATOR.createFromParcel(parcel) else null
            var reportersDocumentSnapshot:HashMap<String, Timestamp>? = null
            if (parcel.readInt() != 0) {
                reportersDocumentSnapshot = HashMap()
                // A count of zero gives the empty range 1..0, so a present but empty map comes
                // back as an empty HashMap and not null.
                for (i in (1..parcel.readInt())) {
                    reportersDocumentSnapshot[parcel.readString().toString()] = Timestamp.CREATOR.createFromParcel(parcel)
                }
            }
            val timestamp: Timestamp? = if (parcel.readInt() != 0) Timestamp.CREATOR.createFromParcel(parcel) else null
            val type = parcel.readString()
            return Report(
                cid,
                payload_loadChat,
                reportersDocumentSnapshot,
                timestamp,
                type
            )
        }

        override fun newArray(size: Int): Array<Report?> {
            return arrayOfNulls(size)
        }
    }

}
