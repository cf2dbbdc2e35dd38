/*
 * Holds one availability slot as start and end timestamp strings plus a duration and status, and
 * turns either string into a Calendar by parsing through DateHelper and wrapping the result in a
 * Firebase Timestamp. Each getter rewrites its own field before parsing, so the swapped offset
 * stays on the object.
 */
package com.seltafen.repository.model.videocall

import com.seltafen.fitness.support.helper.DateHelper
import com.google.firebase.Timestamp
import com.squareup.moshi.Json
import java.util.Calendar

data class DayAvailability(
    @Json(name = "time") var time: String,
    @Json(name = "end_time") var end_time: String,
    @Json(name = "slot_duration")  val slot_duration: Int,
    @Json(name = "status") val status:String
) {

    fun getAvailabilityDateCal(): Calendar {
        // Rewrites a trailing "Z" as "-0000" so the "Z" pattern letter can parse it; the field keeps the result
        time= time.replace("Z$".toRegex(), "-0000")
        // The pattern expects milliseconds and a numeric offset such as -0000.
        val stampTime = Timestamp(DateHelper.getDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"))
        val cal = Calendar.getInstance()
        cal.time = stampTime.toDate()
        return cal
    }

    fun getAvailabilityEndDateCal(): Calendar {
        // This is the same trailing-Z rewrite as the start getter, kept in end_time.
        end_time= end_time.replace("Z$".toRegex(), "-0000")
        val stampTime = Timestamp(DateHelper.getDate(end_time, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"))
        val cal = Calendar.getInstance()
        cal.time = stampTime.toDate()
        return cal
    }
}
