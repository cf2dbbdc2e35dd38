/*
 * Derives timing and display values for a `LiveClass` from its UTC `date` and `time` strings,
 * adding start and end buffers given in minutes. `findLiveClass` combines the end-with-buffer time
 * and the local display date to select a session. Parse or config failures are swallowed, and the
 * helpers fall back to null, false, 0 or "".
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.core.ConfigRepository

/**
 * Returns the first class for `workoutId` whose buffered end is still in the future and whose
 * local date, formatted as yyyyMMdd, equals `date`.
 */
fun HashMap<String, List<LiveClass>>.findLiveClass(
    workoutId: String,
    date: String?,
): LiveClass? {
    if (date == null) {
        return null
    }
    try {
        val liveClasses = get(workoutId)
        if (liveClasses != null) {
            val current = System.currentTimeMillis()
            for (liveClass in liveClasses) {
                if ((current < liveClass.endTimeWithBuffer() && date == liveClass.displayDate("yyyyMMdd"))) {
                    return liveClass
                }
            }
        }
    } catch (exception: Exception) {
    }
    return null
}

fun LiveClass.isStarted(): Boolean {
    try {
        val sessionDate = "$date $time"
        val milli = DateHelper.getUTCDate(sessionDate, "yyyy-MM-dd HH:mm:ss").time
        // Opens the class early by `startBuffer` minutes. For example, a buffer of 10 gives
        // 600,000 ms, so it counts as started ten minutes before its time.
        val bufferInMilli = (startBuffer ?: 0) * 60 * 1000
        val startTime = milli - bufferInMilli
        return System.currentTimeMillis() > startTime
    } catch (exception: Exception) {
    }
    return false
}

fun LiveClass.endTime(): Long {
    try {
        val sessionDate = "$date $time"
        val milli = DateHelper.getUTCDate(sessionDate, "yyyy-MM-dd HH:mm:ss").time
        // A null `duration` makes the end time equal to the start time.
        val durationInMilli = (duration ?: 0) * 60 * 1000
        return milli + durationInMilli
    } catch (exception: Exception) {
    }
    return 0
}

fun LiveClass.endTimeWithBuffer(): Long {
    try {
        // If `endTime` failed and returned 0, the result is just the buffer in milliseconds, which
        // is a time long past.
        return this.endTime() + (ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer ?: 0) * 60 * 1000
    } catch (exception: Exception) {
    }
    return 0
}

fun LiveClass.displayDate(format: String = "dd MMM"): String {
    try {
        val sessionDate = "$date $time"
        val utcDate = DateHelper.getUTCDate(sessionDate, "yyyy-MM-dd HH:mm:ss")
        // Formats in the device's local zone, so the displayed day can differ from the UTC `date`
        // field.
        return DateHelper.utcToLocale(utcDate, format)
    } catch (exception: Exception) {
    }
    return ""
}

fun LiveClass.displayTime(): String {
    try {
        val sessionDate = "$date $time"
        val utcDate = DateHelper.getUTCDate(sessionDate, "yyyy-MM-dd HH:mm:ss")
        // Uses a 12-hour clock with an AM/PM marker.
        return DateHelper.utcToLocale(utcDate, "hh:mm a")
    } catch (exception: Exception) {
    }
    return ""
}
