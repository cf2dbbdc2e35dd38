/*
 * Base for onboarding scale step screens with off-white status and navigation bars. It shares the
 * activity-scoped onboarding view model, so scale steps read their values from the same state as
 * the other steps.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractScaleFragment : BaseFragment<OnBoardingViewModel>() {
    override val viewModel: OnBoardingViewModel by sharedViewModel()

    override fun statusBarColor() = R.color.off_white

    override fun navigationBarColor() = R.color.off_white

    /**
     * Passes the step index straight to the shared view model to get that step's scale model.
     */
    fun getData(currentFragmentIndex: Int): OnBoardingViewModel.ScaleModel {
        return viewModel.getScaleData(currentFragmentIndex)
    }
}
