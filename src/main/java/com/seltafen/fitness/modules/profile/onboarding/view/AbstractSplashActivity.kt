/*
 * Gives the splash screen a base activity whose SplashActivityViewModel is fetched lazily from
 * Koin, so it is created on first read of viewModel.
 */
package com.seltafen.fitness.modules.profile.onboarding.view

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.SplashActivityViewModel
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractSplashActivity : BaseScopeActivity<SplashActivityViewModel>() {
    private val viewModelDelegate: Lazy<SplashActivityViewModel> = viewModel()
    override val viewModel: SplashActivityViewModel get() = viewModelDelegate.value
}
