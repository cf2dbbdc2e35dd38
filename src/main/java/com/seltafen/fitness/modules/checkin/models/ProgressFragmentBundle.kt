/*
 * Carries a week label, a date and a photo list between screens as a Parcelable. Fields are
 * written and read back in one fixed order.
 */
package com.seltafen.fitness.modules.checkin.models

import android.os.Parcel
import android.os.Parcelable

data class ProgressFragmentBundle(
    val week: String?,
    val date: String?,
    val imagesList: List<PhotoModel>
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ProgressFragmentBundle> {
        override fun createFromParcel(parcel: Parcel): ProgressFragmentBundle {
            // Reads must mirror writeToParcel exactly (week, date, count, then each photo), or
            // every later field is misread.
            val week = parcel.readString()
            val date = parcel.readString()
            val size = parcel.readInt()
            val imagesList = ArrayList<PhotoModel>(size)
            for (i in size downTo 1) {
                imagesList.add(PhotoModel.CREATOR.createFromParcel(parcel))
            }
            return ProgressFragmentBundle(week, date, imagesList)
        }

        override fun newArray(size: Int): Array<ProgressFragmentBundle?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(week)
        parcel.writeString(date)
        // The count goes first so createFromParcel knows how many photos follow; an empty list
        // writes 0 and reads back empty.
        parcel.writeInt(imagesList.size)
        imagesList.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
