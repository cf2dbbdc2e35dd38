/*
 * Time units, each paired with a display label read through value.
 */
package com.seltafen.fitness.support.utils

enum class TimeUnits(val value: String) {
    HOUR(""), MIN("min"), SEC("sec")
}
