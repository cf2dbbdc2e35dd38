/*
 * Base for onboarding grid step screens: it uses the onboarding view model shared with the host
 * activity, so every step reads and writes the same state.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments

import com.seltafen.fitness.modules.profile.onboarding.model.OnBoardingResponse
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.core.BaseFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractGridFragment : BaseFragment<OnBoardingViewModel>() {
    override val viewModel: OnBoardingViewModel by sharedViewModel()


    fun getData(currentFragmentIndex: Int) {
    }

    /**
     * Subclasses implement this to handle the Steps response for their grid step.
     */
    abstract fun sendData(response: OnBoardingResponse.Steps)
}
