package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import kotlin.math.roundToInt

/**
 * Null progress or total, or a zero total, gives 0; 3.0 of 4.0 gives 75.
 */
fun getPercentage(progress: Double?, total: Double?): Int {
    return if (progress != null && total != null && total != 0.0) {
        ((progress / total) * 100).roundToInt()
    } else {
        0
    }
}
