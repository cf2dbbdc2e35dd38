/*
 * Parses, formats, converts and compares dates with SimpleDateFormat and Calendar, and adds
 * Calendar and Date extensions for weekday stepping, minutes since midnight and day offsets. Every
 * formatter is created fresh inside its call rather than shared, and most use the default locale.
 * Zone handling depends on the method: the UTC helpers set the formatter zone to UTC, while the
 * others use the device default zone. Day-level comparisons use calendar DATE, MONTH and YEAR
 * fields or midnight-normalised Dates. Exact-time comparisons use Date.compareTo.
 */
package com.seltafen.fitness.support.helper

import android.app.Application
import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Helpers for parsing, formatting and comparing dates.
 */
object DateHelper : KoinComponent {

    /**
     * The seconds field is followed by a space and then the milliseconds, with no zone marker.
     * getISODateString and getDateFromISOFormat therefore read and write wall-clock time in the
     * default zone.
     */
    const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss SSS"

    /**
     * Resolved lazily from Koin on first access, so Koin must be started before this property is
     * read.
     */
    val app: Application by inject()

    fun getCurrentDate(format: String = "dd MMM yyyy"): String {
        val dateFormat: SimpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
        val calendar = Calendar.getInstance()
        return dateFormat.format(calendar.time)
    }

    /**
     * Returns null when date is null or when formatting throws, for example on an invalid
     * targetFormat pattern.
     */
    fun parseDate(date: Date?, targetFormat: String): String? {
        date?.apply {
            try {
                return SimpleDateFormat(targetFormat, Locale.getDefault()).format(this)
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * Method to get date object from String date in particular format
     */
    fun getDate(dateString: String, sourceFormat: String): Date {
        // A string that does not match sourceFormat makes parse throw ParseException; nothing here
        // catches it.
        return SimpleDateFormat(sourceFormat, Locale.getDefault()).parse(dateString)
    }

    /**
     * Method to get UTC standard string date from Date
     */
    fun getStringDateUTCTimeZone(
        date: Date,
        format: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    ): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = date
        val dateFormatGmt = SimpleDateFormat(
            format,
            Locale.getDefault()
        )
        // Setting the zone to UTC makes the output show the UTC wall clock rather than local time.
        // The default pattern appends a literal Z.
        dateFormatGmt.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormatGmt.format(date)
    }

    /**
     * Method to parse date from UTC standard date format
     */
    @Throws(ParseException::class)
    fun getUTCDate(date: String, format: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"): Date {
        val sdfSource = SimpleDateFormat(format, Locale.getDefault())
        // The trailing 'Z' in the default pattern is a quoted literal, so the text is read as UTC
        // only because of this zone setting, not because of the letter.
        sdfSource.timeZone = TimeZone.getTimeZone("UTC")
        return sdfSource.parse(date)
    }

    /**
     * Utility method to convert any date in UTC standard date format
     */
    @Throws(ParseException::class)
    fun convertToUTCDate(date: Date): Date {
        val gmtSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        gmtSdf.timeZone = TimeZone.getTimeZone("UTC")
        // Formatting in UTC and parsing back with the same pattern and zone returns the same
        // instant, minus its milliseconds, which the pattern does not carry.
        val gmtTime = gmtSdf.format(date)
        return DateHelper.getUTCDate(gmtTime, "yyyy-MM-dd'T'HH:mm:ss'Z'")
    }

    /**
     * Utility method to convert date string to utc date string
     */
    @Throws(ParseException::class)
    fun convertToUTCString(date: String, format: String): String {
        val local = SimpleDateFormat(format, Locale.getDefault())
        val inputDate = local.parse(date)
        // The input was parsed in the default zone, and this line switches the same formatter to
        // UTC before formatting. For example, with format "HH:mm" and a device at UTC+2, "10:00"
        // becomes "08:00".
        local.timeZone = TimeZone.getTimeZone("UTC")
        return local.format(inputDate)
    }

    /**
     * Method to convert UTC date to local timezone date
     */
    fun utcToLocale(
        date: Date,
        format: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    ): String {
        val dateFormatLocal = SimpleDateFormat(format)
        dateFormatLocal.timeZone = TimeZone.getDefault()
        return dateFormatLocal.format(date)
    }

    /**
     * Method to convert a date string from one format to another
     */
    fun formatDate(sourceFormat: String, targetFormat: String, dateToParse: String?): String? {
        dateToParse?.apply {
            try {
                val sourceFormat = SimpleDateFormat(sourceFormat, Locale.getDefault())
                val targetFormat = SimpleDateFormat(targetFormat, Locale.getDefault())
                // Any parse or format failure is printed and the method falls through to return
                // null, just as it does for a null dateToParse.
                return targetFormat.format(sourceFormat.parse(dateToParse))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Returns end minus start in whole days, and 0 if either string is null. Unparseable text
     * throws from parse.
     */
    fun getDaysDifference(
        endDate: String?,
        startDate: String?,
        dateFormat: String = "dd MMM yyyy"
    ): Int {
        var days = 0
        if (startDate != null && endDate != null) {
            val startDateD = parse(dateFormat, startDate)
            val endDateD = parse(dateFormat, endDate)
            val diff = endDateD.time - startDateD.time
            // Rounding rather than truncating absorbs daylight-saving shifts. A 23-hour span
            // between two midnights becomes 1, and so does a 25-hour span.
            days = (diff.toDouble() / DAY_IN_MILLIS).roundToInt()
        }
        return days
    }

    /**
     * Method to get formatted date in "today, date" or "yesterday, date" or "dayName, date"
     */
    fun getFormattedDate(date: String?, todayText: String, yesterdayText: String): String {
        // The date must be in "yyyyMMdd" form; other text makes the parse below throw
        // ParseException.
        if (date.isNullOrEmpty()) return ""
        val finalDate: String
        val dayFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val dayMonthFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
        val dayNameFormat = SimpleDateFormat("E", Locale.getDefault())
        // Parsing without a time yields local midnight of that day, which is what lets the
        // equality checks against today and yesterday work.
        val parsedDate = dayFormat.parse(date)
        val dayMonthText = dayMonthFormat.format(parsedDate)
        val cal = Calendar.getInstance()
        cal.time = parsedDate
        val dayName: String = dayNameFormat.format(parsedDate)

        val nowCal = Calendar.getInstance()
        // Formatting now as "yyyyMMdd" and parsing it back drops the time of day, so today is local
        // midnight and can be compared with parsedDate by equality.
        val today = dayFormat.parse(dayFormat.format(nowCal.time))

        // getYesterdayDate also yields local midnight, so an exact Date equality test identifies
        // the previous calendar day.
        val yesterdayDate = getYesterdayDate()
        finalDate = when {
            parsedDate == today -> {
                "$todayText, $dayMonthText"
            }
            parsedDate == yesterdayDate -> {
                "$yesterdayText, $dayMonthText"
            }
            else -> {
                "$dayName, $dayMonthText"
            }
        }
        return finalDate
    }

    /**
     * Method to calculate previous day date
     */
    @Throws(ParseException::class)
    private fun getYesterdayDate(): Date {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val nowCal = Calendar.getInstance()
        // The format-then-parse round trip drops the time of day, in the same way as in
        // getFormattedDate.
        val today = sdf.parse(sdf.format(nowCal.time))

        val cal = Calendar.getInstance()
        cal.time = today
        // Calendar.add handles month and year rollover, so the first of a month goes back to the
        // last day of the previous month.
        cal.add(Calendar.DATE, -1)
        return cal.time
    }


    fun format(format: String, date: Date, locale: Locale = Locale.getDefault()): String {
        return SimpleDateFormat(format, locale).format(date)
    }

    fun parse(format: String, dateToParse: String?, locale: Locale = Locale.getDefault()): Date {
        return SimpleDateFormat(format, locale).parse(dateToParse)
    }

    fun getFormatter(format: String, locale: Locale = Locale.getDefault()): SimpleDateFormat {
        return SimpleDateFormat(format, locale)
    }

    /**
     * Returns the age in whole years as a string, or "0" if the birth date cannot be parsed.
     */
    fun getAge(dateOfBirth: String, format: String): String {
        var age = 0
        try {
            val dateFormat = SimpleDateFormat(format, Locale.getDefault())
            val birthDate = dateFormat.parse(dateOfBirth)

            val today = Calendar.getInstance()
            val dob = Calendar.getInstance()
            dob.time = birthDate
            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            val currentMonth = today.get(Calendar.MONTH)
            val birthMonth = dob.get(Calendar.MONTH)
            // Subtracts one year when this year's birthday has not yet come. Example: born on the
            // 15th of June, and today is the 10th of June. The year difference gives N, the months
            // match, 15 > 10, so the result is N - 1.
            if (birthMonth > currentMonth) {
                age--
            } else if (currentMonth == birthMonth) {
                val currentDay = today.get(Calendar.DAY_OF_MONTH)
                val birthDay = dob.get(Calendar.DAY_OF_MONTH)
                if (birthDay > currentDay) {
                    age--
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return age.toString()
    }

    fun addDaysToDate(date: Date, daysToAdd: Int): Date {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        // Moves by daysToAdd - 1 days, so daysToAdd 1 returns the same day and 0 returns the
        // previous day.
        cal.add(Calendar.DATE, daysToAdd - 1)
        return cal.time
    }

    fun isToday(whenInMillis: Long): Boolean {
        return DateUtils.isToday(whenInMillis)
    }

    fun isTomorrow(whenInMillis: Long): Boolean {
        // Shifting back one day and asking DateUtils whether that is today tells whether the
        // original time falls tomorrow.
        return DateUtils.isToday(whenInMillis - DateUtils.DAY_IN_MILLIS)
    }

    fun isYesterday(whenInMillis: Long): Boolean {
        // Shifting forward one day and testing for today tells whether the original time falls
        // yesterday.
        return DateUtils.isToday(whenInMillis + DateUtils.DAY_IN_MILLIS)
    }

    fun isCurrentYear(whenInMillis: Long): Boolean {
        val time = Calendar.getInstance()
        val now = Calendar.getInstance()
        time.timeInMillis = whenInMillis
        return time[Calendar.YEAR] == now[Calendar.YEAR]
    }

    fun getISODateString(date: Date): String {
        val sdf: SimpleDateFormat = SimpleDateFormat(ISO_FORMAT)
        return sdf.format(date)
    }

    @Throws(ParseException::class)
    fun getDateFromISOFormat(date: String): Date {
        val sdfSource = SimpleDateFormat(ISO_FORMAT)
        return sdfSource.parse(date)
    }

    fun setToMidnight(cal: Calendar) {
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
    }

    /**
     * Works on a copy in a fresh Calendar, so the passed Date is left unchanged and a new Date at
     * local 00:00:00.000 is returned.
     */
    fun setToMidnight(date: Date): Date {
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.time = date
        setToMidnight(calendar)
        return calendar.time
    }

    /**
     * Maps lower-case English day names to Calendar.DAY_OF_WEEK values, with Sunday as 1 and
     * Saturday as 7. Any other text also maps to 1.
     */
    fun dayFromStringToInt(day: String): Int {
        return when (day) {
            "monday" -> 2
            "tuesday" -> 3
            "wednesday" -> 4
            "thursday" -> 5
            "friday" -> 6
            "saturday" -> 7
            "sunday" -> 1
            else -> 1
        }
    }

    /**
     * Compares calendar day, month and year only, so two times on the same local day match. A
     * parse failure returns false instead of throwing.
     */
    fun isDateSame(date1: String, date2: String, format: String): Boolean {
        return try {
            val first = getDate(date1, format)
            val second = getDate(date2, format)
            val firstCal: Calendar = Calendar.getInstance()
            val secondCal: Calendar = Calendar.getInstance()
            firstCal.time = first
            secondCal.time = second
            firstCal[Calendar.DATE] == secondCal[Calendar.DATE] && firstCal[Calendar.MONTH] == secondCal[Calendar.MONTH] && firstCal[Calendar.YEAR] == secondCal[Calendar.YEAR]
        } catch (e: Exception) {
            false
        }
    }

    @Throws(ParseException::class)
    fun areDateTimeSame(date1: String, date2: String, sourceFormat: String): Boolean {
        val simpleDateFormat = SimpleDateFormat(sourceFormat, Locale.getDefault())
        // Exact instant equality at the precision of sourceFormat. Fields missing from the pattern
        // take their default values, so "10:00" and "10:00" match whatever the date.
        return simpleDateFormat.parse(date1).compareTo(simpleDateFormat.parse(date2)) == 0
    }

    fun areDateTimeSame(firstDate: Date, secondDate: Date): Boolean {
        return firstDate.compareTo(secondDate) == 0
    }

    fun isDateSame(date1: Calendar, date2: Calendar): Boolean {
        return try {
            date1[Calendar.DATE] == date2[Calendar.DATE] && date1[Calendar.MONTH] == date2[Calendar.MONTH] && date1[Calendar.YEAR] == date2[Calendar.YEAR]
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns false if either date is null; otherwise it compares the local calendar day of each.
     */
    fun isDateSame(date1: Date?, date2: Date?): Boolean {
        var result = false
        date1?.let {
            date2?.let { sec ->
                val firstCal: Calendar = Calendar.getInstance()
                firstCal.time = it
                val secondCal: Calendar = Calendar.getInstance()
                secondCal.time = sec
                try {
                    result =
                        firstCal[Calendar.DATE] == secondCal[Calendar.DATE] && firstCal[Calendar.MONTH] == secondCal[Calendar.MONTH] && firstCal[Calendar.YEAR] == secondCal[Calendar.YEAR]
                } catch (e: Exception) {
                }
            }
        }
        return result
    }

    fun getCurrentTimeInMillis(): Long {
        return Calendar.getInstance().timeInMillis
    }

    /**
     * Method to get date [days] apart from given date string [s] in "yyyyMMdd" format
     */
    fun addDays(s: String, days: Int = 1): Date {
        val dateObj: Date = getDate(s, "yyyyMMdd")
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = dateObj
        calendar.add(Calendar.DATE, days)
        return calendar.time
    }

    /**
     * Method to get date object from string date from given [timeZone] and [dateFormat]
     */
    @Throws(ParseException::class)
    fun toDate(
        time: String,
        dateFormat: String = "yyyy-MM-dd HH:mm:ss",
        timeZone: TimeZone = TimeZone.getTimeZone("UTC")
    ): Date {
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.parse(time)
    }

    /**
     * Method to convert date to string from given [timeZone] and [format]
     */
    fun format(date: Date, format: String, timeZone: TimeZone = TimeZone.getDefault()): String {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.format(date)
    }

    fun isDateBetween(
        date: Date,
        fromDate: Date,
        toDate: Date,
        includeRange: Boolean = true
    ): Boolean {
        // With includeRange, a date on the same calendar day as either bound counts. The last
        // clause is a strict instant check, so with includeRange false, a time later on the
        // fromDate day still passes if it is after fromDate.
        return (DateHelper.isDateSame(
            date,
            fromDate
        ) && includeRange) || (DateHelper.isDateSame(
            date,
            toDate
        ) && includeRange) || fromDate.before(date) && toDate.after(date)
    }

    fun isDateTimeInBetween(
        date: Date,
        fromDate: Date,
        toDate: Date,
        includeRange: Boolean = true
    ): Boolean {
        // Same structure as isDateBetween, but the endpoint checks require exact equal instants
        // rather than the same day.
        return (DateHelper.areDateTimeSame(
            date,
            fromDate
        ) && includeRange) || (DateHelper.areDateTimeSame(
            date,
            toDate
        ) && includeRange) || fromDate.before(date) && toDate.after(date)
    }

    fun isDateBetween(
        dateString: String?,
        fromDateString: String?,
        toDateString: String?,
        format: String,
        includeRange: Boolean = true
    ): Boolean {
        // A null for any of the three strings returns false. Strings that do not match format
        // throw from parse.
        if (dateString == null || fromDateString == null || toDateString == null) return false
        return isDateBetween(
            parse(format, dateString),
            parse(format, fromDateString),
            parse(format, toDateString),
            includeRange
        )
    }
}

/**
 * The number of milliseconds in a 24-hour day, used by getDaysDifference. It ignores
 * daylight-saving days of 23 or 25 hours.
 */
const val DAY_IN_MILLIS = 1000L * 60 * 60 * 24

/**
 * Steps this calendar back one day at a time until its weekday matches, staying put if it already
 * matches. Eight tries cover a full week. For example, a Wednesday asked for "monday" moves back
 * two days. Unknown names target Sunday.
 */
fun Calendar.previousDayOfWeek(dayString: String) {
    val day = DateHelper.dayFromStringToInt(dayString.toLowerCase())
    repeat(8) {
        if (get(Calendar.DAY_OF_WEEK) == day)
            return

        add(Calendar.DATE, -1)
    }
}

/**
 * Same as previousDayOfWeek but stepping forward. For example, a Friday asked for "monday"
 * advances three days.
 */
fun Calendar.nextDayOfWeek(dayString: String) {
    val day = DateHelper.dayFromStringToInt(dayString.toLowerCase())
    repeat(8) {
        if (get(Calendar.DAY_OF_WEEK) == day)
            return

        add(Calendar.DATE, 1)
    }
}

/**
 * Minutes since local midnight from hour and minute, ignoring seconds. For example, 14:05 gives
 * 845.
 */
fun Calendar.minutesPassed(): Int = (if (get(Calendar.HOUR_OF_DAY) > 0) get(Calendar.HOUR_OF_DAY) * 60 else 0) + get(Calendar.MINUTE)

/**
 * Works on a new Calendar built from this instant, so the receiver is not modified. A negative day
 * moves backwards.
 */
fun Date.addDays(day: Int): Date {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this.time
    cal.add(Calendar.DATE, day)
    return cal.time
}
