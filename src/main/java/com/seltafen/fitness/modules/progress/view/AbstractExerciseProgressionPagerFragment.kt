/*
 * Supplies the pager fragment's ExerciseProgressionPagerViewModel through Koin for
 * BaseScopeFragment. Its observer setup runs from viewInitialization.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionPagerViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractExerciseProgressionPagerFragment : BaseScopeFragment<ExerciseProgressionPagerViewModel>() {

    /**
     * Resolved lazily by Koin on the first read of the viewModel getter.
     */
    private val viewModelLazy by viewModel<ExerciseProgressionPagerViewModel>()

    override val viewModel: ExerciseProgressionPagerViewModel
        get() = viewModelLazy

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Runs after the base viewInitialization, so observer setup follows the base class's view
        // setup.
        setupViewModelObserver()

    }

    private fun setupViewModelObserver() {
    }

}
