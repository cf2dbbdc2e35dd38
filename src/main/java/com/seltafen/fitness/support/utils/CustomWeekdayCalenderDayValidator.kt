/*
 * Limits a Material date picker to days from minDate to maxDate whose Calendar.DAY_OF_WEEK value
 * is listed in dayOfWeek. isValid turns the candidate and both bounds into yyyyMMdd integers, so
 * only the calendar day is compared, and then checks the weekday. The object travels in a Parcel
 * as minDate, maxDate, the list size and each weekday, written in that order; the private
 * constructor reads them back in the same order. Companion helpers step forward day by day to find
 * matching weekdays.
 */
package com.seltafen.fitness.support.utils

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.helper.DateHelper
import com.google.android.material.datepicker.CalendarConstraints
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

class CustomWeekdayCalenderDayValidator(
    val minDate: Calendar,
    val maxDate: Calendar,
    val dayOfWeek: List<Int>
) : CalendarConstraints.DateValidator, Parcelable {

    // constructor for deserializing a Parcel
    private constructor(parcel: Parcel) : this(
        parcel.readSerializable() as Calendar,
        parcel.readSerializable() as Calendar,
        MutableList(parcel.readInt()) { parcel.readInt() }
    )

    /**
     * The picker's millis are read in UTC. yyyyMMdd integers sort in the same order as the days
     * they name, so plain comparison works and time of day is ignored.
     */
    override fun isValid(date: Long): Boolean {
        val checkingCalender = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        checkingCalender.timeInMillis = date
        val checkingDate = (checkingCalender as GregorianCalendar).time.run {
            DateHelper.format(
                this,
                "yyyyMMdd",
                TimeZone.getTimeZone("UTC")
            ).toIntOrNull() ?: 0
        }
        // The bounds use the (pattern, date) overload of DateHelper.format with no time zone
        // passed, unlike the UTC candidate.
        val startDate = minDate.time.run {
            DateHelper.format(
                "yyyyMMdd",
                this
            ).toIntOrNull() ?: 0
        }
        val endDate = maxDate.time.run {
            DateHelper.format(
                "yyyyMMdd",
                this
            ).toIntOrNull() ?: 0
        }
        // Both bounds are inclusive, and a formatted value that fails to parse becomes 0.
        if (checkingDate < startDate) {
            return false
        }
        if (checkingDate > endDate) {
            return false
        }
        return dayOfWeek.contains(checkingCalender[Calendar.DAY_OF_WEEK])
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(minDate)
        dest.writeSerializable(maxDate)
        dest.writeInt(dayOfWeek.size)
        dayOfWeek.forEach {
            dest.writeInt(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomWeekdayCalenderDayValidator?> =
            object : Parcelable.Creator<CustomWeekdayCalenderDayValidator?> {
                override fun createFromParcel(source: Parcel): CustomWeekdayCalenderDayValidator {
                    return CustomWeekdayCalenderDayValidator(source)
                }

                override fun newArray(size: Int): Array<CustomWeekdayCalenderDayValidator?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Returns the first day on or after minDate with a listed weekday, as a new UTC calendar,
         * and it is not limited to the month. If dayOfWeek holds no value from 1 to 7, the loop
         * never ends.
         */
        fun getFirstXDayOfMonth(minDate: Calendar, dayOfWeek: List<Int>): Calendar {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.time = minDate.time
            while (!dayOfWeek.contains(calendar[Calendar.DAY_OF_WEEK]))
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            return calendar
        }

        /**
         * Does the same walk on a yyyyMMdd string, using a calendar in the default time zone.
         */
        fun getFirstXDayOfMonth(minDate: String, dayOfWeek: List<Int>): String {
            val calendar = Calendar.getInstance()
            calendar.time = DateHelper.parse("yyyyMMdd", minDate)
            while (!dayOfWeek.contains(calendar[Calendar.DAY_OF_WEEK]))
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            return DateHelper.format(calendar.time, "yyyyMMdd")
        }

        /**
         * Every day from the first match up to maxDate whose weekday is in dayOfWeek.
         */
        fun getAllXDayInRange(minDate: Calendar, maxDate: Calendar, dayOfWeek: List<Int>): List<Calendar> {

            val firstXDayOfMonth = getFirstXDayOfMonth(minDate, dayOfWeek)
            val daysInRange: MutableList<Calendar> = mutableListOf()
            // The first match is added without checking it against maxDate.
            daysInRange.add(firstXDayOfMonth)
            // Takes the year, month and day from the first match, so a match that falls in the
            // next month stays in that month.
            var nextDate: Calendar =
                GregorianCalendar(
                    firstXDayOfMonth[Calendar.YEAR],
                    firstXDayOfMonth[Calendar.MONTH],
                    firstXDayOfMonth[Calendar.DAY_OF_MONTH]
                )
            nextDate.add(Calendar.DAY_OF_MONTH, 1)
            // Compares instants, so a nextDate at local midnight counts only if it is strictly
            // before maxDate. A maxDate later in the same day therefore includes that day.
            while (nextDate.before(maxDate)) {
                if (dayOfWeek.contains(nextDate[Calendar.DAY_OF_WEEK]))
                    daysInRange.add(nextDate)
                // each list entry needs its own Calendar instance
                nextDate = nextDate.clone() as Calendar
                nextDate.add(Calendar.DAY_OF_MONTH, 1)
            }
            return daysInRange
        }
    }
}
