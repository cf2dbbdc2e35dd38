package com.seltafen.fitness.modules.home.view

import com.seltafen.fitness.modules.home.viewmodel.LiveSessionActivityViewModel
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Host of the live session screens; its LiveSessionActivityViewModel is the one the session
 * fragments share through sharedViewModel.
 */
abstract class AbstractLiveSessionActivity : BaseScopeActivity<LiveSessionActivityViewModel>() {

    private val liveSessionViewModel by viewModel<LiveSessionActivityViewModel>()

    override val viewModel: LiveSessionActivityViewModel get() = liveSessionViewModel
}
