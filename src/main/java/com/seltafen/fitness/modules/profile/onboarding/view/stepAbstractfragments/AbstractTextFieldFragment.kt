/*
 * Base for onboarding text-field step screens with off-white status and navigation bars. It uses
 * the onboarding view model shared with the host activity across all steps.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractTextFieldFragment : BaseFragment<OnBoardingViewModel>() {

    override fun statusBarColor() = R.color.off_white

    override fun navigationBarColor() = R.color.off_white
    override val viewModel: OnBoardingViewModel by sharedViewModel()
    /**
     * Passes the step index straight to the shared view model to get that step's text-field data.
     */
    fun getData(currentFragmentIndex: Int): OnBoardingViewModel.OnBoardingDataModel {

        return viewModel.getTextFieldData(currentFragmentIndex)

    }
}
