/*
 * Lazy provider for a meal schedule detail fragment; the view model type is inferred from the
 * return type of invoke rather than passed as a class.
 */
package com.seltafen.fitness.explore

import androidx.fragment.app.Fragment
import com.seltafen.fitness.explore.viewmodel.MealScheduleDetailViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the view model through Koin's getSharedViewModel, so the instance is shared with the
 * host activity rather than owned by the fragment.
 */
class MealScheduleDetailViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<MealScheduleDetailViewModel> {
    /**
     * A detached fragment has no activity store to read from, so the lookup cannot succeed then.
     */
    override fun invoke(): MealScheduleDetailViewModel {
        // Each call fetches from Koin; qualifier and parameters pass through unchanged and may be
        // null.
        return fragment.getSharedViewModel(qualifier, parameters)
    }
}
