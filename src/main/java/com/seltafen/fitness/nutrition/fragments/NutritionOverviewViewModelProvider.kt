/*
 * Wraps a Koin view model lookup in a no-argument function, so NutritionOverviewViewModel can be
 * passed around and resolved on demand against the given store owner.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.lifecycle.ViewModelStoreOwner
import com.seltafen.fitness.nutrition.vms.NutritionOverviewViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves NutritionOverviewViewModel from the owner's store each time it is invoked. For the same
 * owner and qualifier, the stored instance is returned.
 */
class NutritionOverviewViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<NutritionOverviewViewModel> {
    /**
     * The qualifier and parameter definition go to Koin unchanged; nothing is cached in this
     * class.
     */
    override fun invoke(): NutritionOverviewViewModel =
        owner.getViewModel(NutritionOverviewViewModel::class, qualifier, parameters)
}
