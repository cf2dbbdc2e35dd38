/*
 * Gives onboarding step fragments one OnBoardingViewModel shared with the host activity and
 * off-white system bars. It also forwards reads of a step's BMR tile data, selected by step index,
 * and saves or loads string lists under a nullable key.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments

import androidx.annotation.ColorRes
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Base class for onboarding steps that display BMR tile inputs.
 * Delegates data retrieval to [OnBoardingViewModel.getBMRTileData].
 */
abstract class AbstractBmrTileFragment : BaseFragment<OnBoardingViewModel>() {
    /**
     * sharedViewModel scopes the instance to the host activity, so every onboarding step reads and
     * writes the same state.
     */
    override val viewModel: OnBoardingViewModel by sharedViewModel()

    @ColorRes
    override fun statusBarColor(): Int = R.color.off_white

    @ColorRes
    override fun navigationBarColor(): Int = R.color.off_white

    fun getData(currentFragmentIndex: Int): OnBoardingViewModel.BmrDataModel =  viewModel.getBMRTileData(currentFragmentIndex)

    /**
     * The key may be null; how a null key is handled is left to the view model.
     */
    protected fun saveArray(list: ArrayList<String>, key: String?) = viewModel.saveArrayList(list, key)

    protected fun getArray(key: String?): ArrayList<String> = viewModel.getArrayList(key)
}
