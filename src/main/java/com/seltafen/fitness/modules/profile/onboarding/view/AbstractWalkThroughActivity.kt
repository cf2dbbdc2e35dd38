/*
 * Gives the walkthrough screen a base activity whose WalkThroughViewModel is obtained lazily from
 * Koin on first access of viewModel; onCreate only forwards to the superclass.
 */
package com.seltafen.fitness.modules.profile.onboarding.view

import android.os.Bundle
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.WalkThroughViewModel
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractWalkThroughActivity : BaseScopeActivity<WalkThroughViewModel>() {
    private val viewModelDelegate : Lazy<WalkThroughViewModel> = viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override val viewModel: WalkThroughViewModel get() = viewModelDelegate.value
}
