/*
 * Holds one day's activity figures, which are stored in Firestore under the key constants at the
 * end and passed between Android components as a Parcelable. writeToParcel writes date and type,
 * then each nullable number as a 1/0 flag followed by its value only when present, then the source
 * and the plan id. The private constructor reads everything back in that same order. A field added
 * or moved must change on both sides, or every later read shifts.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.seltafen.fitness.ui.data.HomeViewType
import com.google.firebase.firestore.PropertyName

/**
 * Day Activity holder class
 */
data class DayActivity(

    @get:PropertyName(DAY_ACTIVITY_DATE)
    @set:PropertyName(DAY_ACTIVITY_DATE)
    var date: String = "",

    @get:PropertyName(DAY_ACTIVITY_TYPE)
    @set:PropertyName(DAY_ACTIVITY_TYPE)
    var type: String = HomeViewType.ACTIVITY.name.lowercase(),

    @get:PropertyName(DAY_ACTIVITY_DISTANCE_TRAVELLED)
    @set:PropertyName(DAY_ACTIVITY_DISTANCE_TRAVELLED)
    var distance_travelled: Double? = null,

    @get:PropertyName(DAY_ACTIVITY_ENERGY)
    @set:PropertyName(DAY_ACTIVITY_ENERGY)
    var energy: Int? = null,

    @get:PropertyName(DAY_ACTIVITY_FLIGHTS)
    @set:PropertyName(DAY_ACTIVITY_FLIGHTS)
    var flights: Int? = null,

    @get:PropertyName(DAY_ACTIVITY_MOVE_MINUTES)
    @set:PropertyName(DAY_ACTIVITY_MOVE_MINUTES)
    var move_minutes: Int? = null,

    @get:PropertyName(DAY_ACTIVITY_STEPS)
    @set:PropertyName(DAY_ACTIVITY_STEPS)
    var steps: Int? = null,

    @get:PropertyName(DAY_ACTIVITY_SOURCE_TRACKER)
    @set:PropertyName(DAY_ACTIVITY_SOURCE_TRACKER)
    var source_tracker: String? = null,

    @get:PropertyName(DAY_ACTIVITY_PLAN_ID)
    @set:PropertyName(DAY_ACTIVITY_PLAN_ID)
    var planId: String? = null

) : Model(), Parcelable {

    // Private constructor to create data from parcelable
    private constructor(paracel: Parcel) : this(
        paracel.readString()!!,
        paracel.readString()!!,
        if (paracel.readInt() != 0) paracel.readDouble() else null,
        if (paracel.readInt() != 0) paracel.readInt() else null,
        if (paracel.readInt() != 0) paracel.readInt() else null,
        if (paracel.readInt() != 0) paracel.readInt() else null,
        if (paracel.readInt() != 0) paracel.readInt() else null,
        paracel.readString(),
        paracel.readString()
    )


    /**
     * Nothing written needs special handling such as file descriptors, so the content flags are
     * zero.
     */
    override fun describeContents() = 0

    /**
     * This order is the format the private constructor expects; date and type are read back with a
     * non-null assertion.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

        // Write date
        dest.writeString(date)

        // Write type
        dest.writeString(type)

        // For example, a distance of 2.5 writes 1 and then 2.5, while null writes only 0, so the
        // reader skips readDouble and passes null.
        if (distance_travelled != null) {
            dest.writeInt(1)
            dest.writeDouble(distance_travelled!!)
        } else {
            dest.writeInt(0)
        }

        // This uses the same flag-then-value pattern with an Int; the next three counters repeat
        // it in constructor order.
        if (energy != null) {
            dest.writeInt(1)
            dest.writeInt(energy!!)
        } else {
            dest.writeInt(0)
        }

        if (flights != null) {
            dest.writeInt(1)
            dest.writeInt(flights!!)
        } else {
            dest.writeInt(0)
        }

        if (move_minutes != null) {
            dest.writeInt(1)
            dest.writeInt(move_minutes!!)
        } else {
            dest.writeInt(0)
        }

        if (steps != null) {
            dest.writeInt(1)
            dest.writeInt(steps!!)
        } else {
            dest.writeInt(0)
        }

        // Write source
        dest.writeString(source_tracker)

        // Write plan id
        dest.writeString(planId)
    }

    /**
     * Android finds this object by the name CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<DayActivity> {
        override fun createFromParcel(parcel: Parcel): DayActivity {
            return DayActivity(parcel)
        }

        /**
         * Returns a null-filled array of the requested size, as the Creator contract allows.
         */
        override fun newArray(size: Int): Array<DayActivity?> {
            return arrayOfNulls(size)
        }
    }

}

/**
 * Renaming one of these changes which stored key is read and written; note that plan_id differs
 * from its property name planId.
 */
const val DAY_ACTIVITY_DATE = "date"
const val DAY_ACTIVITY_TYPE = "type"
const val DAY_ACTIVITY_DISTANCE_TRAVELLED = "distance_travelled"
const val DAY_ACTIVITY_ENERGY = "energy"
const val DAY_ACTIVITY_FLIGHTS = "flights"
const val DAY_ACTIVITY_MOVE_MINUTES = "move_minutes"
const val DAY_ACTIVITY_STEPS = "steps"
const val DAY_ACTIVITY_SOURCE_TRACKER = "source_tracker"
const val DAY_ACTIVITY_PLAN_ID = "plan_id"
