/*
 * Drives a stats date-range pager. On view initialization it sets the range type to weekly. It
 * then observes the date-range LiveData, passing each non-null tab list to onDateRangeChanged and
 * reporting null through showDateRangeError.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View
import com.seltafen.fitness.modules.progress.viewmodel.StatsPagerViewModel
import com.seltafen.fitness.modules.progress.viewmodel.StatsRangeType
import com.seltafen.fitness.modules.progress.viewmodel.StatsTabModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractStatsPagerFragment : BaseScopeFragment<StatsPagerViewModel>() {

    override val viewModel: StatsPagerViewModel by viewModel()

    abstract fun onDateRangeChanged(dateRange: List<StatsTabModel>)

    //to show date range error
    abstract fun showDateRangeError()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() {
        // Assigned on every call, so any range type set earlier on this view model is overwritten
        // with weekly.
        viewModel.rangeType = StatsRangeType.STATS_WEEKLY
        viewModel.mStatsDateRange.observe(
            viewLifecycleOwner,
            {
                // Null is the only error signal here. An empty list still goes to
                // onDateRangeChanged.
                if (it != null)
                    onDateRangeChanged(it)
                else
                    showDateRangeError()
            }
        )
    }
}
