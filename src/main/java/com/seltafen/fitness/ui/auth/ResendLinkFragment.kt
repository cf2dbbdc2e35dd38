/*
 * Runs the screen shown after a sign-in link has been requested. It displays the stored email,
 * disables the edit-email button and runs a 30-second countdown before it offers to resend the
 * link. The inherited login flow reports back through the overridden on* callbacks. Successful
 * steps lead to getUserTrainers or to storeUserUUIdAndRedirect, while failures show a blocking
 * popup that returns to the login screen. The waitingTimer is shared by setTimer, its own
 * callbacks and onDestroyView, which cancels it.
 */
package com.seltafen.fitness.ui.auth

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.view.login.AbstractResendLinkFragment
import com.seltafen.fitness.support.common.WordBreakTransformationMethod
import com.seltafen.fitness.support.utils.enableView
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.model.login.LoginLinkResponse
import com.seltafen.repository.model.login.UserInfoResponse
import com.seltafen.repository.util.AnalyticsUtils
import com.google.firebase.auth.AuthResult
import kotlinx.coroutines.launch
import com.seltafen.fitness.ui.R as UiR

class ResendLinkFragment : AbstractResendLinkFragment() {

    /**
     * Replaced on each setTimer call after the previous countdown is cancelled, so only one
     * countdown updates the views at a time.
     */
    private lateinit var waitingTimer: CountDownTimer

    companion object {
        fun getInstance(): ResendLinkFragment {
            return ResendLinkFragment()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_resend_email_login
    }

    /**
     * setUpView also calls setTimer, so setTimer runs twice here; its isInitialized check cancels
     * the first countdown and leaves one running.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setUpView()
        setClickListener()
        setTimer()
    }

    private fun setUpView() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_user_email).apply {
            transformationMethod = WordBreakTransformationMethod
            text = viewModel.getUserEmail()
        }
        // The edit button stays disabled until the countdown's onFinish enables it again.
        requireView().findViewById<AppCompatImageView>(R.id.tv_edit_email).apply {
            enableView(this, false)
        }
        val textView = requireView().findViewById<AppCompatTextView>(R.id.tv_verification_message)
        textView.text = getString(R.string.verification_text)

        setTimer()
    }

    /**
     * Shows the countdown label, hides the resend link and starts a 30-second timer that ticks
     * once per second.
     */
    private fun setTimer() {
        if (::waitingTimer.isInitialized) {
            waitingTimer.cancel()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_timer).apply {
            this.visibility = View.VISIBLE
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_resend_link).apply {
            this.visibility = View.GONE
        }

        waitingTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value: 29500 ms left gives 29, shown as "00:29", and
                // 9400 ms gives 9, padded to "00:09".
                val sec = millisUntilFinished / 1000
                // Zero-pads single-digit seconds
                if (sec < 10) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_timer)
                        .apply {
                            this.text = "${resources.getString(UiR.string.resendLinkCountdown)} 00:0$sec"
                        }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_timer)
                        .apply {
                            this.text = "${resources.getString(UiR.string.resendLinkCountdown)} 00:$sec"
                        }
                }
            }

            // When the countdown ends, the email can be edited and the resend link appears in
            // place of the timer, so a resend is offered only after the wait.
            override fun onFinish() {
                requireView().findViewById<AppCompatImageView>(R.id.tv_edit_email).apply {
                    enableView(this, true)
                }
                requireView().findViewById<AppCompatTextView>(R.id.tv_timer).apply {
                    this.visibility = View.GONE
                }
                requireView().findViewById<AppCompatTextView>(R.id.tv_resend_link).apply {
                    this.visibility = View.VISIBLE
                }
            }
        }.start()
    }

    private fun setClickListener() {
        requireView().findViewById<AppCompatImageView>(R.id.tv_edit_email).setOnClickListener {
            // Clears the stored email before it leaves for the login screen.
            viewModel.setUserEmail("")
            openUserLoginScreen()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_resend_link).setOnClickListener {
            resendLoginLink()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener {
            activity?.onBackPressed()
        }

    }

    private fun openUserLoginScreen() {
        parentFragmentManager.let {
            // With an empty back stack there is no earlier screen to pop, so the login fragment is
            // opened directly; otherwise the top entry is popped at once.
            if (it.backStackEntryCount == 0) {
                redirectToLoginFragment()
            } else {
                it.popBackStackImmediate()
            }
        }
    }

    override fun onLoginLinkResponse(response: LoginLinkResponse) {
        AnalyticsUtils.logEvent(
            "login_link_sent", hashMapOf<String, String>().apply {
                // The logged email is read from the text view, which setUpView filled from
                // viewModel.getUserEmail().
                this["user_email"] =
                    requireView().findViewById<AppCompatTextView>(R.id.tv_user_email).text.toString()
            })
        showToast(response.message)
    }

    /**
     * Both success callbacks log the same event but continue differently: a validated sign-in goes
     * on to getUserTrainers, and a user-info response goes on to storeUserUUIdAndRedirect.
     */
    override fun onLoginValidationSuccess(result: AuthResult?) {
        AnalyticsUtils.logEvent("login_success")
        getUserTrainers()
    }

    override fun onLoginResponse(response: UserInfoResponse) {
        AnalyticsUtils.logEvent("login_success")
        storeUserUUIdAndRedirect()
    }

    override fun onLoginValidationFailed(e: Exception?) {
        // A null exception or a null message falls back to the user_doesnt_exist string, so the
        // logged text and the shown text always match.
        AnalyticsUtils.logEvent(
            "login_error",
            hashMapOf<String, String>().apply { this["error_msg"] = e?.message ?: getString(R.string.user_doesnt_exist) })
        showErrorPopUp(e?.message ?: getString(R.string.user_doesnt_exist))
    }

    override fun showErrorPopUp(error: String) {
        // The popup cannot be cancelled, so its OK button, which returns to the login screen, is
        // the only way out.
        DialogPopup
            .setTitle(getString(UiR.string.errorTitle))
            .setMessage(error)
            .isCancellable(false)
            .setPositiveButtonText(getString(UiR.string.okay)) {
                openUserLoginScreen()
            }
            .show(parentFragmentManager)
    }

    override fun onCIdSelected(cId: String) {
        // The chosen cId is stored before the redirect.
        viewModel.setUserCidForCommonApp(cId)
        storeUserUUIdAndRedirect()
    }

    override fun redirectToOnBoarding() {
        AnalyticsUtils.logEvent("onboarding_started")
        HubSpotManager.logHubSpotEvent("client_onboarding_started")
        // NEW_TASK together with CLEAR_TASK starts a fresh task, and finishing the activity
        // removes this screen, so Back cannot return to the sign-in flow.
        launch {
            Intent(activity, OnBoardingActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }.also {
                startActivity(it)
                activity?.finish()
            }
        }
    }

    override fun redirectToHome() {
        launch {
            Intent(activity, HomeActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }.also {
                startActivity(it)
                activity?.finish()
            }
        }
    }

    private fun redirectToLoginFragment() {
        startFragment(
            activity as BaseActivity<*>,
            UiR.id.container,
            UserLoginFragment.getInstance(),
            false,
            enterAnimation = R.animator.slide_in_left,
            exitAnimation = R.animator.slide_out_left,
            popEnter = R.animator.slide_out_right,
            popExit = R.animator.slide_in_right
        )
    }

    /**
     * Cancelling the timer stops onTick and onFinish from calling requireView after the view is
     * gone, where it would throw IllegalStateException.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        waitingTimer.cancel()
    }
}
