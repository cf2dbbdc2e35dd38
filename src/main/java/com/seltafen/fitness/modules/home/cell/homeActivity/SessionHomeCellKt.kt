@file:JvmName("SessionHomeCellKt")

package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.support.extension.toISOString
import com.seltafen.fitness.support.helper.DateHelper

/**
 * Date and time come from the same Timestamp, so inDate and inTime always describe one instant,
 * formatted by DateHelper.
 */
fun SessionHomeCell.inDate(): String = DateHelper.parseDate(date.toDate(), "yyyy-MM-dd") ?: ""

fun SessionHomeCell.inTime(): String = DateHelper.parseDate(date.toDate(), "HH:mm") ?: ""

/**
 * Full ISO string of the same date, for use where a single machine-readable value is needed.
 */
fun SessionHomeCell.timestamp(): String = date.toDate().toISOString()
