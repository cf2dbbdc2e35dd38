/*
 * Base fragment for live-session welcome screens that takes its view model from the host
 * activity's scope, so state set there is shared with the activity and its other fragments.
 */
package com.seltafen.fitness.modules.home.view

import android.view.View
import com.seltafen.fitness.modules.home.viewmodel.LiveSessionActivityViewModel
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractLiveSessionWelcomeFragment : BaseFragment<LiveSessionActivityViewModel>() {
    override val viewModel: LiveSessionActivityViewModel by sharedViewModel()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
    }
}
