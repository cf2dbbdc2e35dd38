/*
 * Returns one fixed Double on each call as a stateless zero-argument function.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

internal object SenderVideoHeightMultiplier : Function0<Double> {
    override fun invoke(): Double {
        // Returns about 3.333, the reciprocal of 0.3.
        return 1 / 0.3
    }
}
