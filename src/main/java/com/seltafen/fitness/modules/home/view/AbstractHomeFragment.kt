package com.seltafen.fitness.modules.home.view

import com.seltafen.fitness.modules.home.viewmodel.HomeFragmentViewModel
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Base for one day page of the home pager. Each page has its own HomeFragmentViewModel and
 * receives app events (tracker changes, tab changes) while started.
 */
abstract class AbstractHomeFragment : BaseScopeFragment<HomeFragmentViewModel>() {

    override val viewModel: HomeFragmentViewModel by viewModel()

    /**
     * Reads the page's day index, week id and plan flag from the arguments.
     */
    abstract fun getBundleArguments()

    override fun onStart() {
        super.onStart()
        FitnessEventBus.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        FitnessEventBus.unSubscribe(this)
    }
}
