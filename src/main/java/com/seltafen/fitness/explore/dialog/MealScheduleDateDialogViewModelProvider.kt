/*
 * Resolves MealScheduleDetailViewModel from the activity-level Koin scope, so fragments of one
 * activity share a single instance. As a Function0 it can back a lazy delegate, which resolves the
 * instance only when it is first read.
 */
package com.seltafen.fitness.explore.dialog

import androidx.fragment.app.Fragment
import com.seltafen.fitness.explore.viewmodel.MealScheduleDetailViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves MealScheduleDetailViewModel from the fragment's activity scope, passing the
 * given qualifier and parameters through unchanged on each invoke.
 */
class MealScheduleDateDialogViewModelProvider(
        private val fragment: Fragment,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
) : Function0<MealScheduleDetailViewModel> {
    /**
     * Each call asks Koin again, and the same activity-held instance comes back while the activity
     * lives.
     */
    override fun invoke(): MealScheduleDetailViewModel = fragment.getSharedViewModel(
            MealScheduleDetailViewModel::class,
            qualifier,
            parameters
    )

}
