/*
 * Shows a MealPlanDetailFragment, built from the launching intent's string extras, in the
 * container with the back stack cleared. The Koin view model is resolved lazily on first read of
 * viewModel, and the three setup hooks have empty bodies.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import com.seltafen.fitness.explore.viewmodel.MealPlanDetailViewModel
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MealPlanDetailsActivity : BaseScopeActivity<MealPlanDetailViewModel>(), FragmentNavigation {
    /**
     * NONE skips locking, so the first read must not race across threads.
     */
    private val mealPlanViewModel: MealPlanDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<MealPlanDetailViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        setupListener()
        setupViewModelObserver()
        openListFragment()
    }

    private fun openListFragment() {
        // A missing item extra leaves the container empty, while a missing launch source is passed
        // on as null.
        intent.getStringExtra("explore_item_cell")?.let {
            startWithClearBackStack(
                this,
                com.phytgurl.app.R.id.container,
                MealPlanDetailFragment.newInstance(
                    it,
                    intent.getStringExtra("bundle_launch_source")
                )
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

    override val viewModel: MealPlanDetailViewModel
        get() = mealPlanViewModel
}
