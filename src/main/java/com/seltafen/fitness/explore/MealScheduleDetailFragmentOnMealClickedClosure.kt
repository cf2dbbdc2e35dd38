package com.seltafen.fitness.explore

/**
 * A single shared instance; invoking it does nothing.
 */
internal object MealScheduleDetailFragmentOnMealClickedClosure : Function0<Unit> {
    override fun invoke() {
    }
}
