package com.seltafen.fitness.explore

/**
 * A stateless action that does nothing when invoked.
 */
internal object MealPlanDetailFragmentOnCellSelectedClosure1x1 : () -> Unit {

    override fun invoke() {

    }
}
