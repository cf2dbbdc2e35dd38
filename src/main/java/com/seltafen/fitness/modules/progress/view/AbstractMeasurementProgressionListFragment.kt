/*
 * Forwards each measurement list emitted by a Koin-resolved view model to the subclass's
 * onMeasurementValue, but only while the fragment's view is alive.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.modules.progress.viewmodel.MeasurementProgressionListViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractMeasurementProgressionListFragment : BaseScopeFragment<MeasurementProgressionListViewModel>() {
    /**
     * Subclasses render the list here. LiveData calls it on the main thread.
     */
    abstract fun onMeasurementValue(measurements: List<ProgressionMeasurementCell>)

    override val viewModel: MeasurementProgressionListViewModel by viewModel()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Runs after the base initialization. The observer is bound to viewLifecycleOwner, so
        // delivery stops when the view is destroyed.
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() = viewModel.mMeasurementListLive.observe(
        viewLifecycleOwner,
        EventObserver {
            onMeasurementValue(it)
        }
    )
}
