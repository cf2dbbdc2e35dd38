/*
 * Wraps a Koin getViewModel lookup for NutritionCategoryViewModel in a no-argument function
 * object.
 */
package com.seltafen.fitness.nutrition.activities

import androidx.lifecycle.ViewModelStoreOwner
import com.seltafen.fitness.nutrition.vms.NutritionCategoryViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [NutritionCategoryViewModel] for the given [ViewModelStoreOwner] through Koin.
 */
internal class NutritionCategoryViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> NutritionCategoryViewModel {
    /**
     * Each call repeats the Koin lookup with the stored owner, qualifier and parameters, so the
     * object fits anywhere a () -> NutritionCategoryViewModel is expected.
     */
    override fun invoke(): NutritionCategoryViewModel =
        owner.getViewModel(NutritionCategoryViewModel::class, qualifier, parameters)
}
