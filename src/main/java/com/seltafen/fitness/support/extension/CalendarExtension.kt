package com.seltafen.fitness.support.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Calendar helpers, callable as extensions (`cal.addField(...)`) or with the calendar as first
 * argument (`CalendarExtension.addField(cal, ...)`), plus the date picked in the home calendar.
 */
object CalendarExtension {

    /**
     * The day selected in the home calendar, as "yyyyMMdd".
     */
    @set:JvmName("updateSelectedDate")
    var selectedDate: String? = null

    /**
     * Setter callable as a method; the property's own setter is renamed so the two do not clash.
     */
    fun setSelectedDate(date: String?) {
        selectedDate = date
    }

    /**
     * Adds [amount] to [field] (Calendar.add) and returns this calendar.
     */
    fun Calendar.addField(field: Int, amount: Int): Calendar = apply { add(field, amount) }

    /**
     * The extension compiles to the same JVM signature, so this overload needs its own name.
     */
    @JvmName("addFieldTo")
    fun addField(calendar: Calendar, field: Int, amount: Int): Calendar = calendar.addField(field, amount)

    /**
     * Sets [field] to [value] and returns this calendar.
     */
    fun Calendar.setField(field: Int, value: Int): Calendar = apply { set(field, value) }

    /**
     * The extension compiles to the same JVM signature, so this overload needs its own name.
     */
    @JvmName("setFieldOf")
    fun setField(calendar: Calendar, field: Int, value: Int): Calendar = calendar.setField(field, value)

    /**
     * A copy of [target] with the given [fields] taken from [source].
     */
    fun copyFields(target: Calendar, source: Calendar, vararg fields: Int): Calendar {
        // Working on a clone leaves target unchanged. Fields are set in the order given, which
        // matters when they depend on each other.
        val result = target.clone() as Calendar
        fields.forEach { result.set(it, source.get(it)) }
        return result
    }

    /**
     * True when both calendars fall on the same day.
     */
    fun isDateSame(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)

    /**
     * Moves the calendar to the first millisecond of its day and returns it.
     */
    fun markDayStart(calendar: Calendar): Calendar = calendar.apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Moves the calendar to the last millisecond of its day and returns it.
     */
    fun markDayEnd(calendar: Calendar): Calendar = calendar.apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }

    /**
     * Millis of this calendar's day at midnight UTC, the form Material date pickers expect.
     */
    fun Calendar.materialCalenderMillis(): Long =
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // clear() drops the time of day, so the result is midnight UTC of this calendar's date
            // in its own zone. For example, 5 Jan 23:30 local gives 5 Jan 00:00 UTC.
            clear()
            set(this@materialCalenderMillis.get(Calendar.YEAR), this@materialCalenderMillis.get(Calendar.MONTH),
                this@materialCalenderMillis.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis

    /**
     * Separate JVM name, because the extension has the same signature.
     */
    @JvmName("materialCalenderMillisOf")
    fun materialCalenderMillis(calendar: Calendar): Long = calendar.materialCalenderMillis()

    /**
     * The instant as an ISO 8601 string in UTC, e.g. "2024-01-05T10:20:30.000Z".
     */
    fun Calendar.toISODateString(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            // The literal 'Z' claims UTC, so the formatter must use UTC rather than the device
            // zone.
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(time)

    /**
     * Separate JVM name, because the extension has the same signature.
     */
    @JvmName("toISODateStringOf")
    fun toISODateString(calendar: Calendar): String = calendar.toISODateString()
}
