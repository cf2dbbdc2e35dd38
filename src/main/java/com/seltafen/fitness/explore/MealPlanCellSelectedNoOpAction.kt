/*
 * Fills a meal plan cell selection callback slot with no effect.
 */
package com.seltafen.fitness.explore

/**
 * A stateless action that does nothing when invoked.
 */
internal object MealPlanCellSelectedNoOpAction : () -> Unit {

    override fun invoke() {

    }
}
