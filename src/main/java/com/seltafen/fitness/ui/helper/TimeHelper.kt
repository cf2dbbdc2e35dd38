package com.seltafen.fitness.ui.helper

object TimeHelper {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000. The trailing 1L makes the type Long, and the product
     * already fits in an Int.
     */
    private val millisInADay = 24 * 60 * 60 * 1000 * 1L

    /*Returns today's timestamp at 12:00 a.m UTC*/
    val startMillis: Long
        get() = System.currentTimeMillis().let { it - it % millisInADay }

    /*Returns tomorrow's timestamp at 12:00 a.m UTC*/
    val endMillis: Long
        get() = (startMillis) + millisInADay
}
