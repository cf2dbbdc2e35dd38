/*
 * Carries a workout's share details between Android components as a Parcelable. writeToParcel
 * writes the six fields in a fixed order, and CREATOR rebuilds the object through the private
 * Parcel constructor.
 */
package com.seltafen.fitness.ui.workout.socialshare

import android.os.Parcel
import android.os.Parcelable

data class SocialShareInfo(
        val exerciseName: String,
        val trainerName: String,
        val exerciseDuration: String,
        val exerciseCalories: Int,
        val exerciseHeartRate: Int,
        val imagePath: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SocialShareInfo> = object : Parcelable.Creator<SocialShareInfo> {
            override fun createFromParcel(parcel: Parcel): SocialShareInfo =
                    SocialShareInfo(parcel)

            override fun newArray(size: Int): Array<SocialShareInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads must follow writeToParcel's exact order. The three required strings throw if the
     * parcel holds null, while imagePath may come back null.
     */
    private constructor(parcel: Parcel) : this(
            exerciseName = parcel.readString()!!,
            trainerName = parcel.readString()!!,
            exerciseDuration = parcel.readString()!!,
            exerciseCalories = parcel.readInt(),
            exerciseHeartRate = parcel.readInt(),
            imagePath = parcel.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(exerciseName)
        parcel.writeString(trainerName)
        parcel.writeString(exerciseDuration)
        parcel.writeInt(exerciseCalories)
        parcel.writeInt(exerciseHeartRate)
        parcel.writeString(imagePath)
    }
}
