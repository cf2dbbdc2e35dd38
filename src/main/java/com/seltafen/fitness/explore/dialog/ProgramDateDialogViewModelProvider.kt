/*
 * Returns the activity-scoped ProgramScheduleDetailViewModel, so every fragment of that activity
 * that resolves it this way gets one shared instance. Nothing is resolved until invoke runs.
 */
package com.seltafen.fitness.explore.dialog

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves the ProgramScheduleDetailViewModel shared with the fragment's activity through
 * Koin, passing along the given qualifier and parameters.
 */
class ProgramDateDialogViewModelProvider
    (
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ProgramScheduleDetailViewModel {
    // The fragment must be attached when this runs, because the lookup goes through its activity.
    override fun invoke(): ProgramScheduleDetailViewModel {
        return fragment.getSharedViewModel(
            ProgramScheduleDetailViewModel::class,
            qualifier,
            parameters
        )
    }
}
