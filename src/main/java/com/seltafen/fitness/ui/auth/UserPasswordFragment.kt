/*
 * Drives the password step of sign-in. The password field is focused with the keyboard shown, and
 * Next sends the trimmed password, together with the email held by the view model, to
 * loginPassword from the base class. The base class reports back through the overridden callbacks.
 * A login response and a single picked cid both continue in storeUserUUIdAndRedirect. Several cids
 * first open the cid list over this fragment. Server errors are shown as short toasts through
 * showPopup, while an empty password is caught here and shown as a field error.
 */
package com.seltafen.fitness.ui.auth

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.CidItemFragment
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.view.login.AbstractUserPasswordFragment
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.views.CustomTextInputLayout
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.model.login.ResetLinkResponse
import com.seltafen.repository.model.login.UserInfoResponse
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.coroutines.launch

class UserPasswordFragment : AbstractUserPasswordFragment(), FragmentNavigation {

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        initViews()
        setClickListener()

        // Any edit clears the error that onNextClicked sets for an empty password, so the message
        // goes away as soon as the user types.
        requireView().findViewById<AppCompatEditText>(R.id.etPassword).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<CustomTextInputLayout>(R.id.etPasswordLayout).isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // Focus and the keyboard are forced open here. onClosedClicked and onDestroy hide the
        // keyboard again.
        requireView().findViewById<AppCompatEditText>(R.id.etPassword).requestFocus()
        KeyboardUtil.alwaysShowKeyboard(activity)
    }

    private fun setClickListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tvForgotPassword).setOnClickListener { onForgotPasswordClicked() }
        requireView().findViewById<AppCompatImageButton>(R.id.btnNext).setOnClickListener { onNextClicked() }
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { onClosedClicked() }
    }

    private fun onClosedClicked() {
        // The keyboard is hidden before going back, so it does not stay up over the previous
        // screen.
        KeyboardUtil.alwaysHideKeyboard(activity)
        activity?.onBackPressed()
    }

    private fun onNextClicked() {
        // The text is trimmed, so a password of only spaces, such as "   ", counts as empty and
        // never reaches loginPassword.
        val password = requireView().findViewById<AppCompatEditText>(R.id.etPassword).text.toString().trim()
        if (password.isNotEmpty()) {
            loginPassword(viewModel.getUserEmail(), password)
        } else {
            requireView().findViewById<CustomTextInputLayout>(R.id.etPasswordLayout).isErrorEnabled = true
            requireView().findViewById<CustomTextInputLayout>(R.id.etPasswordLayout).error = getString(com.seltafen.fitness.ui.R.string.passwordEmptyMessage)
        }
    }

    private fun onForgotPasswordClicked() {
        // The forgot-password screen is started in the shared container with slide animations. The
        // pop animations reverse the direction when the user goes back.
        startFragment(
            activity as BaseActivity<*>,
            com.seltafen.fitness.ui.R.id.container,
            ForgotPasswordFragment.instance(),
            enterAnimation = R.animator.slide_in_left,
            exitAnimation = R.animator.slide_out_left,
            popEnter = R.animator.slide_out_right,
            popExit = R.animator.slide_in_right
        )
    }


    override fun showPopup(errorMessage: String) {
        context?.showShortToast(errorMessage)
    }

    override fun onLoginResponse(response: UserInfoResponse) {
        storeUserUUIdAndRedirect()
    }

    override fun redirectToOnBoarding() {
        // Both analytics events are logged before the navigation is launched.
        AnalyticsUtils.logEvent("onboarding_started")
        HubSpotManager.logHubSpotEvent("client_onboarding_started")

        launch {
            val intent = Intent(activity, OnBoardingActivity::class.java)
            // Using CLEAR_TASK together with NEW_TASK removes the current activities from the
            // task, so Back from the new screen does not return to login.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            activity?.finish()
        }
    }

    override fun redirectToHome() {
        launch {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            activity?.finish()
        }
    }

    override fun onCIdSelected(cid: String) {
        // The cid is set first, so that storeUserUUIdAndRedirect runs with the chosen cid already
        // stored in the view model.
        viewModel.setUserCidForCommonApp(cid)
        storeUserUUIdAndRedirect()
    }

    /**
     * The cid list is not added to the back stack, so back from it cannot return to the password
     * step. It is added over this fragment, whose cidSelectObserver carries the pick on.
     */
    override fun onMultitpleCIDs() {
        startFragment(
                activity as BaseActivity<*>,
                com.seltafen.fitness.ui.R.id.container,
                CidItemFragment.instance(),
                addToBackStack = false,
                isAddFragment = true,
                enterAnimation = R.animator.slide_in_left,
                exitAnimation = R.animator.slide_out_left,
                popEnter = R.animator.slide_out_right,
                popExit = R.animator.slide_in_right
        )
    }

    override fun onResetLinkResponse(data: ResetLinkResponse) {
        // The server's message is shown as it comes, without any local text.
        showToast(data.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the keyboard that viewInitialization forced open, so it does not remain visible
        // after this fragment is destroyed.
        KeyboardUtil.alwaysHideKeyboard(activity)
    }

    companion object {
        /**
         * Each read of this property builds a new fragment; no instance is cached.
         */
        val instance: UserPasswordFragment
            get() {
                return UserPasswordFragment()
            }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_password_login
    }

    private fun initViews() {

    }
}
