/*
 * Shows program schedule details by reading an ExploreItemCell from the launching intent and
 * opening a ProgramScheduleDetailFragment built from it inside the container view.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailViewModel
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProgramScheduleDetailsActivity : BaseScopeActivity<ProgramScheduleDetailViewModel>(), FragmentNavigation {
    /**
     * Koin's viewModel() delegate resolves this lazily, on first access, rather than at
     * construction.
     */
    override val viewModel: ProgramScheduleDetailViewModel by viewModel()

    override fun getLayoutRes() = R.layout.activity_schedule_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        setupListener()
        setupViewModelObserver()
        openListFragment()
    }

    private fun setupViewModelObserver() {
    }

    private fun setupListener() {
    }

    private fun setupView() {

    }

    private fun openListFragment() {
        // The safe cast gives null when the extra is absent or is not an ExploreItemCell, instead
        // of throwing.
        val exploreItemCell = intent.getSerializableExtra("explore_item_cell") as? ExploreItemCell
        // With no item cell, no fragment is opened.
        exploreItemCell?.let { itemCell->
            startWithClearBackStack(this,
                    com.phytgurl.app.R.id.container,
                    ProgramScheduleDetailFragment.newInstance(itemCell)
            )
        }
    }

}
