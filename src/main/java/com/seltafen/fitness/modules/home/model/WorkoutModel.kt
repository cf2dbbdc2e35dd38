/*
 * Holds a workout with its title and progress percent, and makes it Parcelable by hand. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them: title, workout,
 * then an int flag, and the progress double only when the flag is 1.
 */
package com.seltafen.fitness.modules.home.model

import android.os.Parcel
import android.os.Parcelable

import com.seltafen.repository.data.Workout

data class WorkoutModel(
    val title:String? = "",
    val workout:Workout? = null,
    var workoutProgressPercent: Double? = 0.0
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(WorkoutModel::class.java.classLoader),
        // a leading int flag tells whether the progress value follows
        if (parcel.readInt() != 0) parcel.readDouble() else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeParcelable(workout, flags)
        // Copied to a local so the null check smart-casts, which a mutable property would not
        // allow.
        val progress = workoutProgressPercent
        if (progress != null) {
            parcel.writeInt(1)
            parcel.writeDouble(progress)
        } else {
            // A 0 flag with no double makes the reader restore progress as null.
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<WorkoutModel> {
        override fun createFromParcel(parcel: Parcel): WorkoutModel {
            return WorkoutModel(parcel)
        }

        override fun newArray(size: Int): Array<WorkoutModel?> {
            return arrayOfNulls(size)
        }
    }
}
