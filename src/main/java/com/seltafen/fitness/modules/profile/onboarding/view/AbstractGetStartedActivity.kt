/*
 * Base for getting-started screens, binding each one to a GettingStartedViewModel that Koin's
 * viewModel delegate resolves lazily.
 */
package com.seltafen.fitness.modules.profile.onboarding.view

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.fitness.ui.core.BaseScopeActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractGetStartedActivity : BaseScopeActivity<GettingStartedViewModel>() {
    override val viewModel: GettingStartedViewModel by viewModel()
}
