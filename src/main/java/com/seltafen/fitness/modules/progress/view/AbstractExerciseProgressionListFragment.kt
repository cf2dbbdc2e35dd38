/*
 * Supplies the list fragment's ExerciseProgressionListViewModel through Koin and hands it to
 * BaseScopeFragment. Subclasses build their views on top of the inherited viewInitialization.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionListViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractExerciseProgressionListFragment : BaseScopeFragment<ExerciseProgressionListViewModel>() {

    /**
     * Koin's viewModel delegate resolves lazily, so the lookup happens on the first read of the
     * viewModel getter.
     */
    private val viewModelLazy by viewModel<ExerciseProgressionListViewModel>()

    override val viewModel: ExerciseProgressionListViewModel
        get() = viewModelLazy

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
    }

}
