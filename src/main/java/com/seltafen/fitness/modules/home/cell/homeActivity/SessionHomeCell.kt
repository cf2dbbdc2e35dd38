package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.ui.cell.OrderedCell
import com.google.firebase.Timestamp

/**
 * Session card ordered by o, which is passed straight to OrderedCell; isIntro and width stay
 * mutable after construction.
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
