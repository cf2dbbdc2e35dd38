/*
 * Base for exercise progression detail screens that wires ViewModel live data to abstract
 * callbacks. Once preparation finishes it subscribes, bound to the view lifecycle, to logs, graph
 * data, tabs and header info, and subclasses render each through its matching hook.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View

import androidx.lifecycle.Observer

import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionDetailViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.ui.core.BaseFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractExerciseProgressionDetailFragment() : BaseFragment<ExerciseProgressionDetailViewModel>() {
    override val viewModel: ExerciseProgressionDetailViewModel by viewModel()
    /**
     * Observers are bound to viewLifecycleOwner, so they detach when the fragment's view is
     * destroyed.
     */
    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        // The plan is observed with an empty body, which keeps the LiveData active without acting
        // on its value.
        viewModel.mPlanLive.observe(viewLifecycleOwner, Observer { })
        viewModel.mExerciseLogListLive.observe(
            viewLifecycleOwner,
            EventObserver { onLogLoaded(it) })
        // Each emission is a pair, split into the graph entries and an integer goal.
        viewModel.mExerciseGraphModelLive.observe(viewLifecycleOwner, EventObserver {
            onGraphLoaded(it.first, it.second)
        })
        viewModel.mTabList.observe(viewLifecycleOwner, EventObserver {
            onTabLoaded(it)
        })
        viewModel.mGraphHeader.observe(viewLifecycleOwner, EventObserver {
            onHeaderInfoLoaded(it.first, it.second)
        })
    }

    abstract fun onLogLoaded(logs: List<Pair<String, String>>)
    abstract fun onGraphLoaded(graph: List<GraphEntryModel>, goal: Int)
    abstract fun onTabLoaded(tabList: List<String>)
    abstract fun onHeaderInfoLoaded(headerModel: GraphHeaderModel, isPositive: Boolean?)
}
