/*
 * Hosts one search screen: once the base activity is created, it reads the SEARCH_TYPE string
 * extra and places the matching search fragment into the container through
 * startWithClearBackStack. The Koin view model delegate is resolved lazily, the first time
 * viewModel is read.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.data.ExploreTabType
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExploreSearchActivity : BaseScopeActivity<BaseViewModel>(), FragmentNavigation {
    /**
     * Koin lazy delegate, so the viewModel getter below returns the same instance on every read.
     */
    private val viewModelDelegate = viewModel<BaseViewModel>()

    override fun getLayoutRes() = R.layout.activity_explore_favorite_list

    override val viewModel: BaseViewModel get() = viewModelDelegate.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupView()
        setupListener()
        setupViewModelObserver()

        openListFragment()
    }

    private fun openListFragment() {
        // A null intent, a missing extra or any string other than the two tab values matches no
        // branch, so no fragment is added and the container stays empty.
        when (intent?.getStringExtra(SEARCH_TYPE)) {
            ExploreTabType.WORKOUT.value -> openWorkoutSearch()
            ExploreTabType.NUTRITION.value -> openRecipeSearch()
        }
    }

    private fun openWorkoutSearch() {
        // The tab value is passed into the fragment as well, so the fragment receives the same
        // type that chose it.
        startWithClearBackStack(
            this,
            com.phytgurl.app.R.id.container,
            WorkoutSearchFragment.newInstance(ExploreTabType.WORKOUT.value)
        )
    }

    private fun openRecipeSearch() {
        startWithClearBackStack(
            this,
            com.phytgurl.app.R.id.container,
            RecipeSearchFragment.newInstance(ExploreTabType.NUTRITION.value)
        )
    }

    private fun setupView() {

    }

    private fun setupListener() {

    }

    private fun setupViewModelObserver() {


    }

    companion object {
        /**
         * Intent extra key that callers must set to ExploreTabType.WORKOUT.value or
         * ExploreTabType.NUTRITION.value.
         */
        const val SEARCH_TYPE = "search_type"
    }
}
