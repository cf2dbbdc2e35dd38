/*
 * Describes a booked session for the home list, passes o to OrderedCell, and adds extensions that
 * format its Firebase timestamp as a date, a clock time or an ISO string.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.ui.cell.OrderedCell
import com.google.firebase.Timestamp
import com.seltafen.fitness.support.extension.toISOString
import com.seltafen.fitness.support.helper.DateHelper

/**
 * isIntro and width are var, so they can change after construction, and they still count in equals
 * and hashCode.
 */
data class SessionHomeCell(
    val bookingId: String,
    val date: Timestamp,
    val duration: Int,
    var isIntro: Boolean = false,
    val o: Int = 0,
    var width: Int = 0,
    val showsHomeCardPattern: Boolean = true
) : OrderedCell(o)

/**
 * Returns an empty string when DateHelper.parseDate gives null, and inTime does the same.
 */
fun SessionHomeCell.inDate(): String = DateHelper.parseDate(date.toDate(), "yyyy-MM-dd") ?: ""

fun SessionHomeCell.inTime(): String = DateHelper.parseDate(date.toDate(), "HH:mm") ?: ""

fun SessionHomeCell.timestamp(): String = date.toDate().toISOString()
