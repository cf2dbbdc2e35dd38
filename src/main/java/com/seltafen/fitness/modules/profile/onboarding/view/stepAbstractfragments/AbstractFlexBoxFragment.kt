/*
 * Gives FlexBox-layout onboarding steps the activity-shared OnBoardingViewModel and off-white
 * status and navigation bars. Each subclass must implement sendData to receive one step from
 * OnBoardingResponse.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments

import androidx.annotation.ColorRes
import com.seltafen.fitness.modules.profile.onboarding.model.OnBoardingResponse
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Base class for onboarding steps using a FlexBox layout.
 * Subclasses implement [sendData] to handle a step's response.
 */
abstract class AbstractFlexBoxFragment : BaseFragment<OnBoardingViewModel>() {
    /**
     * Koin scopes this to the host activity, so all steps share one onboarding state.
     */
    override val viewModel: OnBoardingViewModel by sharedViewModel()

    @ColorRes
    override fun statusBarColor(): Int = R.color.off_white

    @ColorRes
    override fun navigationBarColor(): Int = R.color.off_white

    /**
     * Receives a single step model, and the subclass decides what to do with it.
     */
    abstract fun sendData(resp: OnBoardingResponse.Steps)

    fun getData(currentFragmentIndex: Int) {

    }
}
