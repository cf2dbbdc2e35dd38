/*
 * Non-Parcelable holder pairing a week and date with a CheckInCard; the bottom connector defaults
 * to off.
 */
package com.seltafen.fitness.modules.checkin.models

import com.seltafen.fitness.modules.checkin.utils.CheckInCard

data class CheckInHeaderModel(
    val week: String?, val date: String?, val checkInCard: CheckInCard,
    val showBottomConnector: Boolean = false
)
