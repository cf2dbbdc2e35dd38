/*
 * Holds check-in settings that Firestore stores under snake_case field names, and passes them
 * between Android components as a Parcelable. writeToParcel and Creator.createFromParcel are a
 * matched pair that walk the fields in one fixed order. Adding, removing or reordering a field
 * must change both at once, or every later value is read from the wrong position. Every
 * constructor parameter has a default, which gives the no-argument constructor Firestore uses
 * before it calls the annotated setters.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

@Keep
data class CheckInConfig constructor(
    @get:PropertyName("checkin_due_count")
    @set:PropertyName("checkin_due_count")
    var checkInDueCount: Int? = 0,
    @get:PropertyName("checkin_frequency")
    @set:PropertyName("checkin_frequency")
    var checkInFrequency: Int? = 0,
    @get:PropertyName("checkin_overdue_count")
    @set:PropertyName("checkin_overdue_count")
    var checkInOverDueCount: Int? = 0,
    @get:PropertyName("photos")
    @set:PropertyName("photos")
    var photos: Photos? = null,
    @get:PropertyName("measurements")
    @set:PropertyName("measurements")
    var measurements: HashMap<String, Measurements>? = null,
    @get:PropertyName("enable_specific_day_checkins")
    @set:PropertyName("enable_specific_day_checkins")
    var enableSpecificDayCheckIn: Boolean? = false,
    @get:PropertyName("specific_day_checkins")
    @set:PropertyName("specific_day_checkins")
    var specificDayCheckins: List<String>? = null
) : Model(), Parcelable {

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, a count of 3 is written as 1 then 3, while null writes only 0, so the
        // reader skips its second read.
        if (checkInDueCount != null) {
            dest.writeInt(1)
            dest.writeInt(checkInDueCount!!)
        } else {
            dest.writeInt(0)
        }

        if (checkInFrequency != null) {
            dest.writeInt(1)
            dest.writeInt(checkInFrequency!!)
        } else {
            dest.writeInt(0)
        }

        if (checkInOverDueCount != null) {
            dest.writeInt(1)
            dest.writeInt(checkInOverDueCount!!)
        } else {
            dest.writeInt(0)
        }

        if (photos != null) {
            dest.writeInt(1)
            // Passes flags 0 to the nested write, and createFromParcel reads it back through
            // Photos.CREATOR at this same position.
            photos!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        if (measurements != null) {
            dest.writeInt(1)
            // The layout is flag, entry count, then each key followed by its value, so a two-entry
            // map writes 1, 2, key, value, key, value.
            dest.writeInt(measurements!!.size)
            for ((key, value) in measurements!!.entries) {
                dest.writeString(key)
                value.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }

        if(enableSpecificDayCheckIn != null) {
            dest.writeInt(1)
            // The Boolean becomes two ints: true gives 1 then 1, false gives 1 then 0, and null
            // gives only 0.
            dest.writeInt(if(enableSpecificDayCheckIn!!) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        // This field has no presence flag because writeStringList writes its own length, using -1
        // for a null list, which createStringArrayList turns back into null.
        dest.writeStringList(specificDayCheckins)
    }

    class Creator : Parcelable.Creator<CheckInConfig> {

        override fun createFromParcel(source: Parcel): CheckInConfig {
            var checkInDueCount: Int? = null
            if (source.readInt() != 0) {
                checkInDueCount = source.readInt()
            }
            var checkInFrequency: Int? = null
            if (source.readInt() != 0) {
                checkInFrequency = source.readInt()
            }
            var checkInOverDueCount: Int? = null
            if (source.readInt() != 0) {
                checkInOverDueCount = source.readInt()
            }
            var photos: Photos? = null
            if (source.readInt() != 0) {
                photos = Photos.CREATOR.createFromParcel(source)
            }
            var measurements: HashMap<String, Measurements>? = null
            if (source.readInt() != 0) {
                val size: Int = source.readInt()
                measurements = HashMap(size)
                for (i in 0 until size) {
                    // The cast is needed because readString returns a nullable String while the
                    // map's declared key type is non-null.
                    @Suppress("UNCHECKED_CAST")
                    (measurements as HashMap<String?, Measurements>).put(source.readString(), Measurements.CREATOR.createFromParcel(source))
                }
            }
            var specificDayCheckin: Boolean? = null
            if(source.readInt() != 0) {
                specificDayCheckin = source.readInt() != 0
            }
            return CheckInConfig(checkInDueCount, checkInFrequency, checkInOverDueCount, photos, measurements, specificDayCheckin, source.createStringArrayList())
        }

        override fun newArray(size: Int): Array<CheckInConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for the creator.
         */
        @JvmField
        val CREATOR = Creator()

    }
}
