/*
 * Hosts the program-selection list: on create it applies Visibility with false to the purchase
 * layout, then loads HomeExploreSelectProgramFragment into the container and forwards the
 * IS_WELCOME extra to it. HomeExploreSelectProgramViewModel is resolved lazily through Koin, the
 * first time viewModel is read.
 */
package com.seltafen.fitness.explore

import android.os.Bundle
import android.view.View
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.viewmodel.HomeExploreSelectProgramViewModel
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExploreSelectProgramActivity : BaseScopeActivity<HomeExploreSelectProgramViewModel>(), FragmentNavigation {
    private val viewModelDelegate = viewModel<HomeExploreSelectProgramViewModel>()

    override fun getLayoutRes() = R.layout.activity_explore_list

    override val viewModel: HomeExploreSelectProgramViewModel get() = viewModelDelegate.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupView()
        setupListener()
        setupViewModelObserver()

        openListFragment()
    }

    private fun setupView() {
        Visibility(false, findViewById<View>(R.id.layoutPurchase))
    }

    private fun openListFragment() {
        // With a null intent the fragment gets null rather than false; with an intent but no extra
        // it gets false.
        startWithClearBackStack(
            this, com.phytgurl.app.R.id.container, HomeExploreSelectProgramFragment.newInstance(intent?.getBooleanExtra(IS_WELCOME,false)))
    }

    private fun setupListener() {

    }

    private fun setupViewModelObserver() {


    }

    companion object {
        /**
         * Boolean intent extra key, read only by openListFragment.
         */
        const val IS_WELCOME = "iswelcome"
    }
}
