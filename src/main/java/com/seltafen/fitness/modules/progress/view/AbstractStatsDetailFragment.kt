/*
 * Once the base fragment finishes preparation, binds a stats detail view model's LiveData streams
 * to four abstract render callbacks. Logs and graph entries are reversed before subclasses see
 * them. The graph's goal comes from the second element of the emitted pair. Every observer is tied
 * to viewLifecycleOwner, so nothing is delivered after the view is destroyed.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.viewmodel.StatsDetailViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractStatsDetailFragment : BaseFragment<StatsDetailViewModel>() {
    abstract fun onLogLoaded(logs: List<Pair<String, String>>)

    abstract fun onGraphLoaded(graph: List<GraphEntryModel>, goal: Int)

    abstract fun onHeaderInfoLoaded(graphHeaderModel: GraphHeaderModel)

    abstract fun onTabLoaded(tabList: List<Int>)

    override val viewModel: StatsDetailViewModel by viewModel()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        // These cells are observed without handling their values
        viewModel.mWorkoutCell.observe(
            viewLifecycleOwner
        ) {
        }
        viewModel.mNutritionCell.observe(
            viewLifecycleOwner
        ) {
        }
        viewModel.mWaterCell.observe(
            viewLifecycleOwner
        ) {
        }
        viewModel.mActivityCell.observe(
            viewLifecycleOwner
        ) {
        }
        viewModel.mLogList.observe(
            viewLifecycleOwner,
            EventObserver {
                // asReversed returns a reversed view over the emitted list, not a copy, so later
                // changes to that list show through in reverse order.
                onLogLoaded(it.asReversed())
            }
        )

        viewModel.mGraphModel.observe(
            viewLifecycleOwner,
            EventObserver {
                // Pair.first holds the graph entries, reversed the same way as the logs.
                // Pair.second is passed through unchanged as the goal.
                onGraphLoaded(it.first.asReversed(), it.second)
            }
        )

        viewModel.mTabList.observe(
            viewLifecycleOwner,
            EventObserver {
                onTabLoaded(it)
            }
        )
        viewModel.mGraphHeader.observe(
            viewLifecycleOwner,
            EventObserver {
                onHeaderInfoLoaded(it)
            }
        )
    }
}
