/*
 * Parcelable holder for a calendar's start, end and plan-end dates plus a replaceable list of dot
 * values, passed as a fragment argument. writeToParcel and createFromParcel must keep the same
 * order: three dates as Serializable, then the list size, then each int.
 */
package com.seltafen.fitness.modules.home.calendar.fragment

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.Date

data class CalendarData(
    val startDate: Date, val endDate: Date,
    val planEndDate: Date, var dotList: List<Int>
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
        parcel.writeSerializable(planEndDate)
        parcel.writeInt(dotList.size)
        for (i in dotList) {
            parcel.writeInt(i)
        }
    }

    companion object CREATOR : Parcelable.Creator<CalendarData> {
        override fun createFromParcel(parcel: Parcel): CalendarData {
            val startDate = parcel.readSerializable() as Date
            val endDate = parcel.readSerializable() as Date
            val planEndDate = parcel.readSerializable() as Date
            var listSize = parcel.readInt()
            val dotList : ArrayList<Int> = ArrayList(listSize)
            // Reads exactly listSize ints in written order, so a size of 3 reads three values and
            // a size of 0 gives an empty list.
            while(listSize!=0){
                dotList.add(parcel.readInt())
                listSize-=1
            }
            return CalendarData(startDate, endDate, planEndDate,dotList)
        }

        override fun newArray(size: Int): Array<CalendarData?> {
            return arrayOfNulls(size)
        }
    }
}
