/*
 * Returns one fixed Double on every call and keeps no state.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

/**
 * Supplies a constant multiplier of 3.3333333333333335 each time it is invoked.
 */
internal object ReceivedVideoHeightMultiplier : () -> Double {

    /**
     * This is the same double that 1 / 0.3 produces.
     */
    override fun invoke(): Double = 3.3333333333333335
}
