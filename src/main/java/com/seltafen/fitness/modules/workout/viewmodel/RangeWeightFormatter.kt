/*
 * Runs the same steps in the same order as the per-set formatter, so a range end and a per-set
 * weight of equal value render to identical text.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.ui.extension.toRequiredUnit
import com.seltafen.repository.util.UnitUtils

/**
 * Converts a weight to the required unit, rounds it, then formats it with two decimals for
 * display.
 */
internal object RangeWeightFormatter : (Double) -> CharSequence {
    override fun invoke(inputOne: Double): CharSequence = (inputOne).toRequiredUnit(UnitUtils.UnitMap.WEIGHT).roundToDecimalForth().format(2)
}
