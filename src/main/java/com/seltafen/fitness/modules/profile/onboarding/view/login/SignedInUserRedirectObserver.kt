/*
 * Decides where the login screen goes once the signed-in user's data arrives, working through
 * AbstractUserPasswordFragment's view model and its isRedirectionCompleted flag. A blocked user is
 * disconnected from Google Fit and logged out on an IO coroutine. Any other user gets a login
 * analytics event, has the unit system and terms timestamp filled in when needed, and is sent to
 * home or to onboarding. The shared flag ties repeated emissions to a single navigation.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.login

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.components.checkDeviceUnitSystem
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Observes the user data loaded after sign-in.
 * On success: logs login event, updates user settings (unit system, TNC timestamp),
 * and redirects to either the home screen or onboarding depending on completion status.
 * If the user is blocked, disconnects Google Fit and logs out.
 */
internal class SignedInUserRedirectObserver(
        private val fragment: AbstractUserPasswordFragment) : Observer<Resource<UserWrap>> {

    override fun onChanged(resource: Resource<UserWrap>) {
        // Loading and failed emissions are ignored, so only a successful load can redirect.
        if (!resource.isSuccessful) return
        // The observer can fire again after redirecting; this guard makes the redirect happen at
        // most once.
        if (fragment.isRedirectionCompleted) return

        // A success that carries no user returns without setting the flag, so a later emission
        // that has a user can still redirect.
        val user = resource.data()?.user ?: return

        // A blocked user gets no redirect, and the flag stays unset.
        if (user.blocked) {
            GoogleFitApi.disconnectGoogleFit(fragment.requireContext())
            // Logout runs on the IO dispatcher in the fragment's scope; requireActivity throws if
            // the fragment is detached by the time the coroutine runs.
            fragment.launch(Dispatchers.IO) { UserRepository.logout(fragment.requireActivity().application) }
        } else {
            AnalyticsUtils.logEvent("user_login_complete", hashMapOf(
                    "user_email" to fragment.viewModel.getUserEmail()))
            // Only a null or empty unit system is replaced by the device's one; a value already
            // set is kept.
            if (user.unitSystem.isNullOrEmpty()) UserRepository.updateUserUnitSystem(checkDeviceUnitSystem())

            // A missing trainer makes the comparison null rather than true, so the timestamp
            // update is skipped.
            if (TrainerRepository.getTrainer()?.isTncCheckEnable() == true)
                UserRepository.updateTncTimestamp()

            // The flag is set before navigating, so an emission raised by the settings updates
            // above cannot navigate a second time.
            fragment.isRedirectionCompleted = true
            // Skipping onboarding counts as complete; otherwise the flag alone is not enough and a
            // response map must also exist.
            val isOnboardingComplete = (user.onboarding_skipped
                    || (user.isOnboardingComplete && user.onboardingResponseMap != null))
            // Stored before either redirect; for example, a completed flag with a null response
            // map stores false and leads to onboarding.
            fragment.viewModel.setUserOnBoardingStatusComplete(isOnboardingComplete)

            if (isOnboardingComplete) fragment.redirectToHome()
            else fragment.redirectToOnBoarding()
        }
    }

}
