/*
 * Base for a getting-started fragment that gets its GettingStartedViewModel lazily from Koin
 * through the viewModel delegate.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.fragment

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractGetStartedFragment : BaseScopeFragment<GettingStartedViewModel>() {


    override val viewModel by viewModel<GettingStartedViewModel>()

}
