/*
 * Lazy provider for a program schedule detail fragment; the type argument of getSharedViewModel is
 * inferred from the return type of invoke.
 */
package com.seltafen.fitness.explore

import androidx.fragment.app.Fragment
import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves through Koin's getSharedViewModel, so the instance is shared with the host activity.
 */
class ProgramScheduleDetailViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ProgramScheduleDetailViewModel> {
    /**
     * Callers get ProgramScheduleDetailViewModel directly with no cast; the fragment must be
     * attached.
     */
    override fun invoke(): ProgramScheduleDetailViewModel {
        // Each call fetches from Koin; qualifier and parameters may be null.
        return fragment.getSharedViewModel(qualifier, parameters)
    }
}
