package com.seltafen.fitness.support.extension

import java.util.Date

/**
 * The date formatted with [format] in the device's zone; "" for no date.
 */
fun getTimeInFormat(date: Date?, format: String): String = date.getTimeInFormat(format)
