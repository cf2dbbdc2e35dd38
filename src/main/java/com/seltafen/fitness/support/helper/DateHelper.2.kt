package com.seltafen.fitness.support.helper

import java.util.Calendar
import java.util.Date

const val DAY_IN_MILLIS = 1000L * 60 * 60 * 24

/**
 * Walks back at most seven days, so the calendar lands on the latest matching weekday, today
 * included; an unmatched name leaves it seven days earlier.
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
 * Mirror of previousDayOfWeek, stepping forward to the next matching weekday, today included.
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
 * Example: 14:35 gives 14 * 60 + 35 = 875.
 */
fun Calendar.minutesPassed(): Int = (if (get(Calendar.HOUR_OF_DAY) > 0) get(Calendar.HOUR_OF_DAY) * 60 else 0) + get(Calendar.MINUTE)

fun Date.addDays(day: Int): Date {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this.time
    cal.add(Calendar.DATE, day)
    return cal.time
}
