/*
 * Fills a meal schedule meal click callback slot with no effect.
 */
package com.seltafen.fitness.explore

/**
 * A single shared instance; invoking it does nothing.
 */
internal object MealScheduleMealClickNoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
