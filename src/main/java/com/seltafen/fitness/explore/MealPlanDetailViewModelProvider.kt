/*
 * Gives a meal plan detail fragment lazy access to its view model; invoke returns
 * MealPlanDetailViewModel directly, so callers need no cast.
 */
package com.seltafen.fitness.explore

import androidx.fragment.app.Fragment
import com.seltafen.fitness.explore.viewmodel.MealPlanDetailViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the MealPlanDetailViewModel that Koin scopes to the fragment's activity, so fragments
 * of one activity share it.
 */
class MealPlanDetailViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> MealPlanDetailViewModel {

    /**
     * Resolves the view model on each call, using the given qualifier and parameters.
     */
    override fun invoke(): MealPlanDetailViewModel {
        // The fragment must be attached, because the store is taken from its activity.
        return fragment.getSharedViewModel(MealPlanDetailViewModel::class, qualifier, parameters)
    }
}
