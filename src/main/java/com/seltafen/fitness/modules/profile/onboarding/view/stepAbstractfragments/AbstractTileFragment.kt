/*
 * Base for onboarding tile step screens with off-white status and navigation bars. It shares the
 * activity-scoped onboarding view model, reads tile data by step index, and lets subclasses store
 * and reload string lists by key.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseFragment

import java.util.ArrayList

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractTileFragment : BaseFragment<OnBoardingViewModel>() {
    override fun statusBarColor() = R.color.off_white

    override fun navigationBarColor() = R.color.off_white

    override val viewModel: OnBoardingViewModel by sharedViewModel()


    fun getData(currentFragmentIndex: Int): OnBoardingViewModel.OnBoardingDataModel {

        return viewModel.getTileData(currentFragmentIndex)

    }


    /**
     * Saves the list under the key in the shared view model, so it can be read back later with
     * getArray.
     */
    protected fun saveArray(list: ArrayList<String>, key: String?) {
        viewModel.saveArrayList(list, key)
    }

    /**
     * Returns the list stored under the key by the shared view model.
     */
    protected fun getArray(key: String?): ArrayList<String> {
        return viewModel.getArrayList(key)
    }

}
