/*
 * Represents a check-in record made of a date, a measurement map, photos, a plan id, a tag and
 * question answers. Gson and Firestore map it by the annotated keys, and Android passes it between
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel mirror each other field
 * by field. Nullable maps and the photo get a 1/0 presence flag, each map is written as a size
 * followed by that many entries, and the photos use Photo's own parcel format.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class CheckIn(
    @field:SerializedName("date")
    @get:PropertyName("date")
    @set:PropertyName("date")
    var date: String? = null,
    @field:SerializedName("measurements")
    @get:PropertyName("measurements")
    @set:PropertyName("measurements")
    var measurements: HashMap<String, Double?>? = null,
    @field:SerializedName("photos")
    @get:PropertyName("photos")
    @set:PropertyName("photos")
    var photos: Photo? = null,
    @field:SerializedName("plan_id")
    @get:PropertyName("plan_id")
    @set:PropertyName("plan_id")
    var plan_id: String? = null,
    @field:SerializedName("tag")
    @get:PropertyName("tag")
    @set:PropertyName("tag")
    var tag: String? = null,
    @field:SerializedName("answers")
    @get:PropertyName("answers")
    @set:PropertyName("answers")
    var answers: HashMap<String, List<String>?>? = null,
) : Model(), Parcelable {

    /**
     * Passes null for all six fields, giving code that creates objects through a no-argument
     * constructor an empty CheckIn to fill.
     */
    @Suppress("unused")
    constructor() : this(null, null, null, null, null, null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        // The layout is flag 1, the entry count, and then for each entry the key, a value flag and
        // the double only when present. For example, {"waist": 80.0, "hip": null} writes 1, 2,
        // "waist", 1, 80.0, "hip", 0, in HashMap iteration order.
        measurements?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { m ->
                parcel.writeString(m.key)
                if (m.value != null) {
                    parcel.writeInt(1)
                    parcel.writeDouble(m.value!!)
                } else {
                    parcel.writeInt(0)
                }
            }
        } ?: kotlin.run { parcel.writeInt(0) }

        // Photo writes its own fields after the flag, so its format must stay in step with
        // Photo.CREATOR, which is used on read.
        photos?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        }
        ?: kotlin.run { parcel.writeInt(0) }

        parcel.writeString(plan_id)
        parcel.writeString(tag)
        answers?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { ans ->
                parcel.writeString(ans.key)
                // writeStringList records a null list distinctly and createStringArrayList returns
                // null for it, so a null answer survives without an extra flag.
                parcel.writeStringList(ans.value)
            }
        }
        ?: kotlin.run { parcel.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckIn> {
        override fun createFromParcel(parcel: Parcel): CheckIn {
            val date = parcel.readString()
            // The reads must follow the exact write order, or every later field is misread.
            val meas = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val mes = HashMap<String, Double?>(size)
                for (i in 0 until size) {
                    // When the value flag is 0, the key is still stored with an explicit null, so
                    // it stays present in the rebuilt map.
                    mes[parcel.readString()] = kotlin.run {
                        if (parcel.readInt() != 0) {
                            parcel.readDouble()
                        } else {
                            null
                        }
                    }
                }
                mes
            } else null
            val photo = if (parcel.readInt() != 0) Photo.CREATOR.createFromParcel(parcel) else null
            val pId = parcel.readString()
            val tag = parcel.readString()
            val answers = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val mes = HashMap<String, List<String>?>(size)
                for (i in 0 until size) {
                    // Each answer comes back as a new ArrayList, or as null if null was written.
                    mes[parcel.readString()] = parcel.createStringArrayList()
                }
                mes

            } else null

            return CheckIn(date, meas, photo, pId, tag, answers)
        }

        override fun newArray(size: Int): Array<CheckIn?> {
            return arrayOfNulls(size)
        }
    }
}
