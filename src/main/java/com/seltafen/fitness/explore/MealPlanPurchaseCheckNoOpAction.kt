/*
 * Fills a meal plan purchase check callback slot with no effect.
 */
package com.seltafen.fitness.explore

/**
 * A stateless action that does nothing when invoked.
 */
internal object MealPlanPurchaseCheckNoOpAction : () -> Unit {

    override fun invoke() {

    }
}
