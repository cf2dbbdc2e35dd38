/*
 * Hosts the favorites pager screen. onCreate runs the same setup order as ExploreActivity, but the
 * view, listener and observer steps are empty. Only openListFragment does any work, placing a new
 * ExploreFavoritePagerFragment into the container.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.viewmodel.ExploreFavoritePagerViewModel
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ExploreFavoriteActivity : BaseScopeActivity<ExploreFavoritePagerViewModel>(),
  FragmentNavigation {
  override val viewModel: ExploreFavoritePagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
    getViewModel<ExploreFavoritePagerViewModel>()
  }

  override fun getLayoutRes(): Int = R.layout.activity_explore_favorite_list

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupView()
    setupListener()
    setupViewModelObserver()
    openListFragment()
  }

  private fun setupView() {
  }

  private fun setupListener() {
  }

  private fun setupViewModelObserver() {
  }

  private fun openListFragment() {
    // No arguments are passed, so the pager fragment has to build its own state.
    startWithClearBackStack(
      this,
      R.id.container,
      ExploreFavoritePagerFragment.newInstance(),
    )
  }
}
