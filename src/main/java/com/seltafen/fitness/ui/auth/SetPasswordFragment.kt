/*
 * Runs the final step of setting a password from a code passed in the fragment arguments. It
 * validates the field, sends the code and password through the view model, and then signs in with
 * the returned token. If a user was already logged in, it first disconnects Google Fit and logs
 * out, and the sign-in resumes only when the logout LiveData reports true. After login it uses the
 * inherited callbacks to go to onboarding, home, or a picker when there are several ids.
 */
package com.seltafen.fitness.ui.auth

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.seltafen.fitness.CidItemFragment
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.analytics.FacebookAnalytics
import com.seltafen.fitness.modules.analytics.FacebookEvent
import com.seltafen.fitness.modules.profile.onboarding.view.login.AbstractUserPasswordFragment
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.views.CustomTextInputLayout
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.model.login.ResetLinkResponse
import com.seltafen.repository.model.login.SetPasswordRequest
import com.seltafen.repository.model.login.SetPasswordResponse
import com.seltafen.repository.model.login.UserInfoResponse
import com.seltafen.repository.util.AnalyticsUtils

import kotlinx.coroutines.launch

/**
 * Serves as the password screen and as the navigation callbacks that the inherited login flow
 * calls after sign-in.
 */
class SetPasswordFragment : AbstractUserPasswordFragment(), FragmentNavigation {

    /**
     * Set from the last successful set-password response so the logout observer can sign in with
     * it once the logout finishes.
     */
    private var token: String? = null

    companion object {
        const val IS_NEW_USER: String = "new_user"
        const val KEY_FITBUDD_CODE = "key_fitbudd_code"
        const val KEY_IS_DIRECT_LOGIN = "key_is_direct_login"

        /**
         * The code is stored under KEY_FITBUDD_CODE and read back by ftbdcode(), and isDirectLogin
         * chooses the title and subtitle, defaulting to false.
         */
        fun instance(fbcode: String, isDirectLogin: Boolean = false): SetPasswordFragment {
            return SetPasswordFragment().apply {
                this.arguments = Bundle().apply {
                    putString(KEY_FITBUDD_CODE, fbcode)
                    putBoolean(KEY_IS_DIRECT_LOGIN, isDirectLogin)
                }
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_set_password
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        requireView().findViewById<AppCompatEditText>(R.id.etPassword).requestFocus()
        KeyboardUtil.alwaysShowKeyboard(activity)
        // Observes only through viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.loading.observe(viewLifecycleOwner, EventObserver { showLoading(it) })

        // This is the second half of the already-logged-in path from the success branch, and it
        // signs in only when the value is true and a token was stored.
        viewModel.logoutLiveData.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                token?.let {
                    signInWithToken(it)
                }
            }
        })
        viewModel.setPasswordResponse.observe(viewLifecycleOwner, EventObserver {
            showLoading(false)
            when (it) {
                is DataState.Success -> {
                    // Stored before branching because the logout path reads it later,
                    // asynchronously.
                    token = it.data.token
                    //log event
                    if (viewModel.isNewUser(it.data.token)) {
                        logSignUpSuccessEvent(it)
                    }
                    // A logged-in user is logged out first, and the sign-in is deferred to the
                    // logoutLiveData observer; otherwise the sign-in runs at once.
                    if (viewModel.getUserLoggedIn()) {
                        context?.let { ctx -> GoogleFitApi.disconnectGoogleFit(ctx) }
                        viewModel.logout()
                    } else {
                        token?.let { signInWithToken(it) }

                    }
                }
                is DataState.Failure -> {
                    // Failures surface as a toast through showPopup.
                    showPopup(it.errorMessage)
                }
                else -> {

                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.etPassword).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Clears any error set by onNextClicked as soon as the user edits the field.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<CustomTextInputLayout>(R.id.etPasswordLayout)
                        .setErrorEnabled(false)
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        // Missing arguments count as false.
        val isDirectLogin = arguments?.getBoolean(KEY_IS_DIRECT_LOGIN) ?: false

        //Set title
        requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = when {
            // Precedence runs direct login first, then whether the code belongs to a new user,
            // then the set-new-password title.
            isDirectLogin -> {
                getString(com.seltafen.fitness.ui.R.string.setPassword)
            }
            viewModel.isNewUser(ftbdcode()) -> {
                getString(R.string.set_pass)
            }
            else -> {
                getString(com.seltafen.fitness.ui.R.string.setNewPassword)
            }
        }
        if (isDirectLogin) {
            val text =
                resources.getString(com.seltafen.fitness.ui.R.string.setPasswordForClientLead, viewModel.getUserEmail())
            val spannable = SpannableString(text)
            val index = text.indexOf(viewModel.getUserEmail())
            spannable.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.black)),
                index,
                index + viewModel.getUserEmail().length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                index,
                index + viewModel.getUserEmail().length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            //Set Subtitle
            requireView().findViewById<AppCompatTextView>(R.id.tvSubtitle).text = spannable

        }
        //Set Close icon click listener
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            // The close icon delegates to the activity's back handling.
            activity?.onBackPressed()
        }
        //Next Click Listener
        requireView().findViewById<AppCompatImageButton>(R.id.btnNext).setOnClickListener {
            onNextClicked()
        }
    }

    private fun logSignUpSuccessEvent(it: DataState.Success<SetPasswordResponse>) {
        // Uses an empty string when no uid can be read from the token, so the event still gets a
        // user_id value.
        val uid = viewModel.getUserUidFromToken(it.data.token) ?: ""
        val email = viewModel.getUserEmail()
        AnalyticsUtils.logEventWithoutDefaultTags(
            "sign_up_success",
            hashMapOf<String, String>(
                "user_email" to email,
                "user_id" to uid,
                "company_id" to "sample_team",
                "source" to "app"
            )
        )
        FacebookAnalytics.log(FacebookEvent.CompleteRegistration)
    }

    private fun onNextClicked() {
        // Only an empty field is rejected, so whitespace-only input is still sent.
        if (requireView().findViewById<AppCompatEditText>(R.id.etPassword).text.isNullOrEmpty()) {
            requireView().findViewById<CustomTextInputLayout>(R.id.etPasswordLayout)
                .setErrorEnabled(true)
            requireView().findViewById<CustomTextInputLayout>(R.id.etPasswordLayout)
                .setError(getString(com.seltafen.fitness.ui.R.string.passwordEmptyMessage))
            return
        }
        // Pairs the argument code with the typed password, and the result arrives in the
        // setPasswordResponse observer.
        viewModel.setPassword(
            SetPasswordRequest(
                ftbdcode(),
                requireView().findViewById<AppCompatEditText>(R.id.etPassword).text.toString()
            )
        )
    }

    /**
     * Gives an empty string when there are no arguments or the key is missing.
     */
    private fun ftbdcode() = arguments?.getString(KEY_FITBUDD_CODE, "") ?: ""


    /**
     * Errors from this screen are shown as a toast.
     */
    override fun showPopup(errorMessage: String) {
        showToast(errorMessage)
    }

    /**
     * Reset links do not apply once the password is being set.
     */
    override fun onResetLinkResponse(data: ResetLinkResponse) {
        //Ignored
    }

    /**
     * Reached after signInWithToken succeeds, and hands off to the inherited redirect logic.
     */
    override fun onLoginResponse(response: UserInfoResponse) {
        storeUserUUIdAndRedirect()
    }


    /**
     * Analytics events are logged before navigation so they fire even though the activity
     * finishes.
     */
    override fun redirectToOnBoarding() {
        AnalyticsUtils.logEvent("onboarding_started")
        HubSpotManager.logHubSpotEvent("client_onboarding_started")


        launch {
            val intent = Intent(activity, OnBoardingActivity::class.java)
            // Clearing the task means back cannot return to this login flow.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // The new-user flag is computed from the argument code, not from the response token.
            intent.putExtra(IS_NEW_USER, viewModel.isNewUser(ftbdcode()))
            startActivity(intent)
            activity?.finish()
        }
    }

    override fun redirectToHome() {
        launch {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            activity?.finish()
        }
    }

    /**
     * Shows CidItemFragment in the container with slide animations when the account maps to more
     * than one id.
     */
    override fun onMultitpleCIDs() {
        startFragment(
            activity as BaseActivity<*>,
            com.seltafen.fitness.ui.R.id.container,
            CidItemFragment.instance(),
            false,
            false,
            true,
            R.animator.slide_in_left,
            R.animator.slide_out_left,
            R.animator.slide_out_right,
            R.animator.slide_in_right
        )
    }

    /**
     * The chosen id is saved before running the same redirect as a single-id login.
     */
    override fun onCIdSelected(cid: String) {
        viewModel.setUserCidForCommonApp(cid)
        storeUserUUIdAndRedirect()
    }
}

/**
 * Declared at top level, so it is reachable without this fragment's companion.
 */
const val CODE_RESET_FITBUD = "ftbdcode"
