package com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments

import androidx.annotation.ColorRes
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Base class for onboarding steps where the user enters a date value.
 * Retrieves the current step's data model from [OnBoardingViewModel] using the fragment index.
 */
abstract class AbstractDateFragment : BaseFragment<OnBoardingViewModel>() {
    /**
     * Shared with the activity, so each date step works on the same onboarding state as the
     * others.
     */
    override val viewModel: OnBoardingViewModel by sharedViewModel()

    @ColorRes
    override fun statusBarColor(): Int = R.color.off_white

    @ColorRes
    override fun navigationBarColor(): Int = R.color.off_white

    /**
     * The step index selects which entry the view model returns; date steps read it through the
     * text field data.
     */
    fun getData(currentFragmentIndex: Int): OnBoardingViewModel.OnBoardingDataModel = viewModel.getTextFieldData(currentFragmentIndex)
}
