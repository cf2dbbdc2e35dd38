/*
 * Shows a MealScheduleDetailFragment for an ExploreItemCell passed as a Serializable intent extra,
 * placed in the container with the back stack cleared. It reuses the schedule details layout. Its
 * Koin view model is resolved lazily on first read of viewModel, and the setup hooks have empty
 * bodies.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.viewmodel.MealScheduleDetailViewModel
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MealScheduleDetailsActivity : BaseScopeActivity<MealScheduleDetailViewModel>(),
    FragmentNavigation {
    private val mealScheduleViewModel: MealScheduleDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<MealScheduleDetailViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        setupListener()
        setupViewModelObserver()
        openListFragment()
    }

    /**
     * The safe cast turns a missing extra, or one of another type, into a silent no-op that leaves
     * the container empty.
     */
    private fun openListFragment() {
        (intent.getSerializableExtra("explore_item_cell") as? ExploreItemCell)?.let {
            startWithClearBackStack(
                this,
                com.phytgurl.app.R.id.container,
                MealScheduleDetailFragment.newInstance(it)
            )
        }
    }

    private fun setupViewModelObserver() {
    }

    private fun setupListener() {
    }

    private fun setupView() {
    }

    override fun getLayoutRes(): Int {
        return com.seltafen.fitness.R.layout.activity_schedule_details
    }

    override val viewModel: MealScheduleDetailViewModel
        get() = mealScheduleViewModel
}
