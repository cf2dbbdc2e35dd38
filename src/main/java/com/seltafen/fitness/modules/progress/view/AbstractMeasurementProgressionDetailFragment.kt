/*
 * Connects the measurement progression detail view model to three abstract hooks for the log list,
 * the header and the graph. Observers are registered in viewInitialization against
 * viewLifecycleOwner. Each tuple-valued LiveData is unpacked into separate arguments before
 * reaching its hook.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.progress.cell.GraphLogCell
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.viewmodel.MeasurementProgressionDetailViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractMeasurementProgressionDetailFragment :
    BaseScopeFragment<MeasurementProgressionDetailViewModel>() {

    /**
     * Resolved lazily by Koin on the first read of viewModel.
     */
    private val viewModelLazy by viewModel<MeasurementProgressionDetailViewModel>()

    override val viewModel: MeasurementProgressionDetailViewModel
        get() = viewModelLazy

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupViewModelObserver()
    }

    /**
     * Called with each list the log LiveData emits.
     */
    abstract fun onLogLoaded(logs: List<GraphLogCell>)

    /**
     * isPositiveChange is nullable, so implementations must also handle the case where no
     * direction is given.
     */
    abstract fun onHeaderLoaded(
        headerModel: GraphHeaderModel,
        isPositiveChange: Boolean?,
        isEndValueMax: Boolean
    )

    /**
     * goal is nullable, so the graph may be drawn without a target value.
     */
    abstract fun onGraphLoaded(graph: List<GraphEntryModel>, goal: Double?)

    private fun setupViewModelObserver() {
        viewModel.mPlanLive.observe(viewLifecycleOwner, Observer {

        })

        viewModel.mMeasurementLogListLive.observe(viewLifecycleOwner, Observer {
            onLogLoaded(it)
        })

        viewModel.mHeaderModelLive.observe(viewLifecycleOwner, EventObserver {
            // Unpacks the Triple as header model, positive-change flag and end-value-is-max flag,
            // in that order.
            onHeaderLoaded(it.first, it.second, it.third)
        })

        viewModel.mGraphModelLive.observe(viewLifecycleOwner, Observer {
            // Unpacks the Pair as graph entries first and the optional goal second.
            onGraphLoaded(it.first, it.second)
        })

    }

}
