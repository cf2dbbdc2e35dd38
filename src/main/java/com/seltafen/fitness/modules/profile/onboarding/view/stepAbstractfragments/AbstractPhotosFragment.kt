/*
 * Base for onboarding photo step screens with off-white status and navigation bars. It shares the
 * activity-scoped onboarding view model. While the view is being set up, it asks that model to
 * fetch the onboarding list and starts observing the result. Subclasses read their step's photo
 * data by index through getData.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments

import android.view.View

import androidx.lifecycle.Observer

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractPhotosFragment : BaseFragment<OnBoardingViewModel>() {
    override fun statusBarColor() = R.color.off_white

    override fun navigationBarColor() = R.color.off_white

    override val viewModel: OnBoardingViewModel by sharedViewModel()

    /**
     * The base setup runs first, then the observers are registered once the view exists.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setObservers()
    }

    private fun setObservers() {

        viewModel.fetchBoardingList()
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.onBoardingList.observe(this, Observer { response ->

            if (response.isSuccessful()) {
                val responseData = response.data()

                if (responseData == null)
                    OnBoardingViewModel.OnBoardingDataList()


            }


        })
    }

    /**
     * Passes the step index straight to the shared view model to get that step's photo data.
     */
    fun getData(currentFragmentIndex: Int): OnBoardingViewModel.PhotoResourceData {

        return viewModel.getPhotoData(currentFragmentIndex)

    }
}
