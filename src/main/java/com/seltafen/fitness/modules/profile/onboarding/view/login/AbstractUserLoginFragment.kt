/*
 * Runs the account steps shared by the login screens: it requests a login link and sends a
 * password reset e-mail, then passes the results to hooks that each concrete fragment implements.
 * State lives in a GettingStartedViewModel shared with the host activity, so the e-mail and
 * forgot-password flag set on one screen are seen here. Call getLoginLink only after the view
 * exists, because it observes with viewLifecycleOwner.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.login

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.repository.model.login.LoginLinkRequest
import com.seltafen.repository.model.login.LoginLinkResponse
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.AnalyticsUtils
import com.google.firebase.auth.FirebaseAuth
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractUserLoginFragment : BaseScopeFragment<GettingStartedViewModel>() {

    val sharedPref: AppPreference by inject()

    abstract fun checkPasswordResetState()

    abstract fun onLoginLinkResponse(it: LoginLinkResponse)

    abstract fun showDialogMessage(message: String, passwordResetSuccess: Boolean = false)

    abstract fun showErrorPopUp(message: String)

    /**
     * Sends the reset e-mail to the address held in the view model. On success it clears the
     * forgot-password flag before the success dialog and checkPasswordResetState run. On failure
     * it shows the exception text, or an empty message.
     */
    fun proceedPasswordReset() {
        showLoading(true)
        FirebaseAuth.getInstance().sendPasswordResetEmail(viewModel.getUserEmail())
            .addOnCompleteListener { task ->
                showLoading(false)
                if (task.isSuccessful) {
                    viewModel.isStateForgotPassword = false
                    showDialogMessage("", true)
                    checkPasswordResetState()
                } else {
                    showDialogMessage(task.exception?.localizedMessage ?: "")
                }
            }
    }

    /**
     * Resolved from the host activity, so every login fragment it hosts works on the same
     * instance.
     */
    override val viewModel: GettingStartedViewModel by sharedViewModel()

    fun getLoginLink(email: String) {
        viewModel.getUserLoginLink(LoginLinkRequest(sharedPref.getTrainerId(), email))

        viewModel.loginLinkResponse.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is DataState.Success -> onLoginLinkResponse(it.data)
                is DataState.Failure -> {
                    // A 4xx code means the e-mail is not registered
                    if (it.errorCode ?: 0 in 400..499) {
                        val params = hashMapOf<String, String>("user_email" to viewModel.getUserEmail())
                        AnalyticsUtils.logEvent("user_not_registered", params)
                        showErrorPopUp(getString(R.string.user_not_registered))
                    } else {
                        showErrorPopUp(it.errorMessage)
                    }
                    // Every failure clears the stored e-mail after the popup is shown.
                    viewModel.setUserEmail("")
                }
            }
        })

        viewModel.loading.observe(viewLifecycleOwner, EventObserver {
            showLoading(it)
        })
    }

    // "CID" in the URL is replaced by the company id
    fun getTermsText(): String =
        "https://CID.trainer-hub.example/terms-conditions?embed=2".replace("CID", viewModel.getCompanyID())

    /**
     * Builds the privacy link the same way, swapping the placeholder subdomain for the company id.
     */
    fun getPolicyText(): String =
        "https://CID.trainer-hub.example/privacy-policy?embed=2".replace("CID", viewModel.getCompanyID())
}
