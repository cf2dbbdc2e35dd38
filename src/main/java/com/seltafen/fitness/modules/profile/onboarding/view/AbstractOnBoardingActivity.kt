/*
 * Base onboarding screen that, after a short delay, loads the user and then the onboarding list
 * through OnBoardingViewModel and hands the list to the subclass. Setup waits for the config when
 * it is empty. Blocked users are logged out before anything else runs. The exclusive-login check
 * runs both when trainer data changes and when user data arrives. Subclasses supply the navigation
 * listeners, logout and rendering.
 */
package com.seltafen.fitness.modules.profile.onboarding.view

import android.os.Bundle
import android.os.Handler

import androidx.lifecycle.Observer

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.UserRepository

import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractOnBoardingActivity : BaseScopeActivity<OnBoardingViewModel>() {
    override val viewModel: OnBoardingViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handler() binds to the calling thread's Looper, so setObservers runs on that thread 100
        // ms after onCreate.
        Handler().postDelayed({
            setObservers()
        }, 100)
    }

    private fun setObservers() {
        setBackAndForthListeners()
        // Onboarding observers are set up only once the config has been loaded
        if (ConfigRepository.isConfigEmpty()) {
            // Runs the setup when the config list emits.
            ConfigRepository.list().observe(this, Observer {
                setupOnboardingObserver()
            })
        } else {
            setupOnboardingObserver()
        }
    }

    private fun setupOnboardingObserver() {
        // If trainerLiveData is null, no trainer observer is set.
        viewModel.trainerLiveData?.observe(this, Observer {
            val currentUser = UserRepository.getCurrentUser()
            if (currentUser != null) {
                viewModel.validateExclusiveLogin(currentUser)
            }
        })
        viewModel.getUserData().observe(this, Observer {
            if (it.isSuccessful()) {
                // A blocked user is logged out, and nothing else in this callback runs.
                if (it.data()?.user?.blocked == true) {
                    logout()
                    return@Observer
                }
                // A missing user or flag counts as not skipped. For example, onboarding_skipped
                // null gives isNewUser true.
                viewModel.isNewUser = !(it.data()?.user?.onboarding_skipped ?: false)
                // The fetched list arrives through the onBoardingList observer below.
                viewModel.fetchBoardingList()
                viewModel.validateExclusiveLogin(it.data())
            }
        })
        // Failed states are ignored, and a successful state with null data renders an empty
        // OnBoardingDataList.
        viewModel.onBoardingList.observe(this, Observer {
            if (it.isSuccessful()) {
                onBoardingDetailsChanged(it.data() ?: OnBoardingViewModel.OnBoardingDataList())
            }
        })
    }

    abstract fun onBoardingDetailsChanged(typeList: OnBoardingViewModel.OnBoardingDataList)

    abstract fun setBackAndForthListeners()

    abstract fun logout()
}
