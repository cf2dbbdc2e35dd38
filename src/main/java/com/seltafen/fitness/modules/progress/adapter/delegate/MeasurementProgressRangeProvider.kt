/*
 * Turns a measurement's start, end and target into a max/progress pair for the card's progress
 * bar, using raw stored values and rounding each distance to an Int.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.content.Context
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import kotlin.math.abs
import kotlin.math.roundToInt

internal object MeasurementProgressRangeProvider :
    (ProgressionMeasurementCell, Context) -> Pair<Int, Int>? {

    /**
     * Returns (target range, distance covered) in stored units for a progress bar, or null when
     * target, start or end is missing or the target is 0.
     */
    override fun invoke(item: ProgressionMeasurementCell, context: Context): Pair<Int, Int>? {
        return if (item.measurement.target == null || item.measurement.target == 0.0) {
            null
        } else {
            val endValue = item.measurement.endValue
            val startValue = item.measurement.startValue
            val target = item.measurement.target
            if (endValue != null && startValue != null && target != null) {
                // Distances are absolute, so direction does not matter: start 80, target 70 and
                // end 75 give max 10 and progress 5.
                val targetRange = abs(target - startValue.value)

                val goneRange = abs(endValue.value - startValue.value)

                // Positive changes always report actual progress, even past the target.
                if (item.measurement.isPositiveChange == true) {
                    // Progress can exceed max here, e.g. start 80, target 70, end 60 gives (10,
                    // 20).
                    Pair(
                        targetRange.roundToInt(),
                        goneRange.roundToInt()
                    )
                } else {
                    // Target lies between the start and the end value
                    if ((endValue.value > target && target > startValue.value) || (endValue.value < target && target < startValue.value))
                        // Start 80, target 70, end 65 lands here as (10, 15); end 75 fails both
                        // tests and gets the fixed (100, 1).
                        Pair(
                            targetRange.roundToInt(),
                            goneRange.roundToInt()
                        )
                    else Pair(100, 1)
                }
            } else null
        }
    }
}
