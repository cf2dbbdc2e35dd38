/*
 * Date validator for the Material date picker that accepts days from minDate to maxDate, with both
 * ends inclusive. Each of the three dates is formatted with DateHelper and the text is parsed to
 * an Int, and text that is not a number becomes 0. It is Parcelable because the picker's
 * constraints are parceled. The two Calendars are written as Serializable, and Creator reads them
 * back in the same order.
 */
package com.seltafen.fitness.support.utils

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.helper.DateHelper
import com.google.android.material.datepicker.CalendarConstraints
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class SimpleCalenderDayValidator(val minDate: Calendar, val maxDate: Calendar) :
    CalendarConstraints.DateValidator,
    Parcelable {

    override fun isValid(date: Long): Boolean {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The picker passes UTC milliseconds, so the calendar is set to UTC and the day read from
        // it matches the day the picker shows.
        calendar.timeInMillis = date
        val current =
            DateHelper.format((calendar as GregorianCalendar).time, "", TimeZone.getTimeZone("UTC"))
                .toIntOrNull() ?: 0
        val minDay = DateHelper.format("", minDate.time)
            .toIntOrNull() ?: 0
        val maxDay = DateHelper.format("", maxDate.time)
            .toIntOrNull() ?: 0

        // A day equal to minDay or maxDay is valid. For example, if current is 5 with bounds 3 and
        // 9, then 5 ≥ 3 and 5 ≤ 9, so it is accepted.
        return if (current < minDay)
            false
        else
            current <= maxDay
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel: minDate first, then maxDate.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(minDate)
        dest.writeSerializable(maxDate)
    }

    class Creator : Parcelable.Creator<SimpleCalenderDayValidator> {
        override fun createFromParcel(source: Parcel): SimpleCalenderDayValidator {
            return SimpleCalenderDayValidator(
                source.readSerializable() as Calendar,
                source.readSerializable() as Calendar
            )
        }

        override fun newArray(size: Int): Array<out SimpleCalenderDayValidator?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleCalenderDayValidator> = Creator()
    }
}
