/*
 * Base for getting-started goal screens. It supplies an OnBoardingViewModel from Koin and declares
 * two hooks that subclasses implement to render a goal response state and a list of cells.
 */
package com.seltafen.fitness.modules.profile.onboarding.view

import android.os.Bundle

import com.seltafen.fitness.modules.profile.onboarding.model.GetStartedGoalResponse
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractGetStartedGoalActivity : BaseScopeActivity<OnBoardingViewModel>() {
    override val viewModel: OnBoardingViewModel by viewModel()

    /**
     * Adds nothing beyond the base onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The state argument is nullable, so implementations must handle a missing value.
     */
    abstract fun onGetStartedChanged(llGetStarted: DataState<GetStartedGoalResponse>?)

    abstract fun onGetStartedListUpdated(popularList: List<Cell>)

}
