/*
 * Turns a count of seconds into clock-style or unit-labelled text. getMinutes and
 * getMinuteSecondNotation treat null as zero.
 */
package com.seltafen.fitness.support.utils

fun getMinutes(seconds: Int?): Int {
    return (seconds ?: 0) / 60
}

/**
 * Example: 3725 gives minute "62", second "05" and hour 1. Minute is then recomputed as 62 % 60,
 * padded to "02", giving "1:02:05".
 */
fun getMinuteSecond(seconds: Int?): String {
    var minute = (seconds?.div(60)).toString()
    var second = (seconds?.rem(60)).toString()

    if (minute.length == 1){
        minute = "0$minute"
    }
    if (second.length == 1){
        second = "0$second"
    }

    var hour = (seconds ?: 0) / 3600
    return if (hour >= 1) {
        minute = (seconds?.div(60)?.rem(60)).toString()
        if (minute.length == 1){
            minute = "0$minute"
        }
        "$hour:$minute:$second"
    } else "$minute:$second"
}

/**
 * 3725 gives hour 1, minute 2 and second 5, each followed by its TimeUnits label. Zero parts are
 * left out, so 120 yields "2", the minute label and a trailing space.
 */
fun getMinuteSecondNotation(seconds: Int?): String {
    if (seconds == null || seconds == 0) {
        return "0 ${TimeUnits.SEC.value}"
    }
    var minute: String
    val hour = (seconds / 3600)
    minute = (seconds / 60).toString()
    if (minute.toInt() >= 60)
       minute = (minute.toInt() % 60).toString()
    val second = (seconds % 60)

    var timeString = ""
    timeString += if (hour == 0) "" else "$hour ${TimeUnits.HOUR.value} "
    timeString += if (minute == "0") "" else "$minute ${TimeUnits.MIN.value} "
    timeString += if (second == 0) "" else "$second ${TimeUnits.SEC.value}"

    return timeString
}
