/*
 * Runs the email step of login. It prefills the address from the view model, checks that it is a
 * valid email and, when the cached trainer requires it, that the terms checkbox is ticked. It then
 * logs the submission and requests a login link. viewInitialization fills the views, subscribes to
 * trainer updates and wires the buttons, in that order. The overrides further down turn a
 * login-link status code into the next screen (resend link, password entry or set password), and
 * each of those screens is pushed into the activity container with the same slide animations. The
 * consent line is a single SpannableString built in two passes, so that both policy titles become
 * tappable links that open a web view activity.
 */
package com.seltafen.fitness.ui.auth

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import com.seltafen.fitness.R
import com.seltafen.fitness.ui.R as UiR
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.profile.onboarding.view.login.AbstractUserLoginFragment
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.RegexUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.isValidMail
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.userprofile.WebviewActivity
import com.seltafen.fitness.ui.views.CompanyIdPopupFragment
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.model.login.LoginLinkResponse
import com.seltafen.repository.util.AnalyticsUtils

class UserLoginFragment : AbstractUserLoginFragment(), FragmentNavigation {

    var doubleClickToCompanyPressedOnce = false
    /**
     * Holds the "email_link_data" extra of the hosting activity's intent, and is null when the
     * activity, its intent or the extra is absent.
     */
    private var emailLink: String? = null
    /**
     * The observer is attached after initViews so that a trainer emission overwrites the text that
     * initViews already set. The email field takes focus and the keyboard is forced open so the
     * user can type at once, and onDestroy hides the keyboard again.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        initViews()

        setupViewModelObserver()

        setClickListener()

        requireView().findViewById<AppCompatEditText>(R.id.edt_usr_email).requestFocus()

        KeyboardUtil.alwaysShowKeyboard(activity)
    }

    private fun initViews() {
        // performEmailSubmit stores each submitted address through setUserEmail, so this field
        // shows the last submitted value when the screen is rebuilt.
        val userEmail = viewModel.getUserEmail()
        requireView().findViewById<AppCompatEditText>(R.id.edt_usr_email).setText(userEmail)
        emailLink = activity?.intent?.extras?.getString("email_link_data")
        requireView().findViewById<AppCompatTextView>(R.id.tv_welcome).text = requireContext().keyToString("enterEmailAddressForDirectSignup")

        enableDebugCompanyDialog()
        // This first build of the consent text uses whatever trainer TrainerRepository holds at
        // this moment. The observer rebuilds it when the trainer changes.
        setTermConditionText()
    }

    private fun setupViewModelObserver() {
        // If getTrainerLiveData returns null, no observer is attached and the state built in
        // initViews stays. Each emission refreshes the checkbox visibility and the consent
        // wording, because both depend on isTncCheckEnable. Observing with viewLifecycleOwner
        // stops the updates once the view is destroyed.
        viewModel.getTrainerLiveData()?.observe(viewLifecycleOwner, Observer {
            (requireView().findViewById<AppCompatTextView>(R.id.tv_welcome)).text = requireContext().keyToString("enterEmailAddressForDirectSignup")
            Visibility(
                    TrainerRepository.getTrainer()?.isTncCheckEnable() == true,
                    requireView().findViewById<AppCompatCheckBox>(R.id.cb_term_condition)
            )
            setTermConditionText()
        })
    }

    internal fun showCompanyInputDialog() {
        CompanyIdPopupFragment().show(
                childFragmentManager,
                CompanyIdPopupFragment::class.java.simpleName
        )
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_email_login
    }

    override fun checkPasswordResetState() {
        // In the forgot-password state the welcome prompt is hidden. Otherwise it is shown again,
        // so repeated calls always leave it matching the current state.
        if (viewModel.shouldShowForgotState()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_welcome).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_welcome).visibility = View.VISIBLE
        }
    }

    /**
     * Status 2001 shows the server message and opens the resend-link screen, 2002 opens password
     * entry, and 2003 opens set-password. Any other code does nothing here. For 2003, a null
     * ftbdcode means only the analytics event is logged and no screen opens.
     */
    override fun onLoginLinkResponse(response: LoginLinkResponse) {
        if (response.statusCode == 2001) {
            showToast(response.message)
            openResendLinkFragment()
        } else if (response.statusCode == 2002) {
            AnalyticsUtils.logEvent("user_login_start", hashMapOf("user_email" to viewModel.getUserEmail()))
            openPasswordFragment()
        } else if (response.statusCode == 2003) {
            AnalyticsUtils.logEvent("login_password_set_started", hashMapOf("user_email" to viewModel.getUserEmail()))
            response.ftbdcode?.let { code ->
                openSetPasswordFragment(code)
            }

        }
    }

    /**
     * The dialog is non-cancellable and goes through parentFragmentManager, unlike the validation
     * dialogs, which use childFragmentManager. The OK callback is empty.
     */
    override fun showErrorPopUp(error: String) {
        DialogPopup.setTitle(getString(UiR.string.alert))
                .setMessage(error)
                .isCancellable(false)
                .setPositiveButtonText(getString(UiR.string.okay)) {}
                .show(parentFragmentManager)
    }

    private fun setClickListener() {
        requireView().findViewById<AppCompatImageButton>(R.id.btnNext).setOnClickListener {
            onNextClicked()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            onCloseClicked()
        }
    }

    private fun onCloseClicked() {
        KeyboardUtil.hideKeyboard(activity)
        activity?.onBackPressed()
    }

    private fun onNextClicked() {
        val email = requireView().findViewById<AppCompatEditText>(R.id.edt_usr_email).text.toString().trim()
        if (email.isValidMail()) {
            // When no trainer is cached, the == true comparison treats consent as not required and
            // the address is submitted without the checkbox.
            if (TrainerRepository.getTrainer()?.isTncCheckEnable() == true) {
                if (requireView().findViewById<AppCompatCheckBox>(R.id.cb_term_condition).isChecked) {
                    performEmailSubmit(email)
                } else {
                    // The error message names both policy titles through format arguments, so it
                    // stays in step with the link text in the consent line.
                    DialogPopup.setTitle(getString(UiR.string.errorTitle))
                            .setMessage(
                                    getString(
                                            UiR.string.tncErrorMessage,
                                            getString(UiR.string.termsCondition),
                                            getString(UiR.string.privacyPolicy)
                                    )
                            )
                            .isCancellable()
                            .setNegativeButtonText(getString(UiR.string.okay))
                            .show(childFragmentManager)
                }
            } else {
                performEmailSubmit(email)
            }

        } else {
            DialogPopup.setTitle(getString(UiR.string.errorTitle))
                    .setMessage(getString(UiR.string.emailIncorrectMessage))
                    .isCancellable()
                    .setNegativeButtonText(getString(UiR.string.okay))
                    .show(childFragmentManager)
        }
    }

    /**
     * The analytics event is sent before the request, with the company_id value fixed to a
     * literal. The address is stored in the view model after getLoginLink is called.
     */
    private fun performEmailSubmit(email: String) {
        AnalyticsUtils.logEventWithoutDefaultTags("login_email_submitted", hashMapOf("user_email" to email,
                "company_id" to "examplefit"
        ))
        getLoginLink(email)
        viewModel.setUserEmail(email)
    }

    /**
     * This path validates with RegexUtil instead of isValidMail. It stores the email before
     * branching, so both proceedPasswordReset and the password screen can read it from the view
     * model.
     */
    private fun onNextClickedForPassword() {
        val email = requireView().findViewById<AppCompatEditText>(R.id.edt_usr_email).text.toString().trim()
        if (RegexUtil.isEmailValid(email)) {
            viewModel.setUserEmail(email)
            if (viewModel.shouldShowForgotState())
                proceedPasswordReset()
            else
                openPasswordFragment()

        } else {
            DialogPopup.setTitle(getString(UiR.string.errorTitle))
                    .setMessage(getString(UiR.string.emailIncorrectMessage))
                    .isCancellable()
                    .setNegativeButtonText(getString(UiR.string.okay))
                    .show(childFragmentManager)
        }
    }

    /**
     * The keyboard is hidden before the transaction. The pop animations are the reverse slides, so
     * going back slides the screens out to the right.
     */
    private fun openPasswordFragment() {
        KeyboardUtil.hideKeyboard(activity)
        startFragment(activity as BaseActivity<*>, UiR.id.container, UserPasswordFragment.instance,
                enterAnimation = R.animator.slide_in_left, exitAnimation = R.animator.slide_out_left,
                popEnter = R.animator.slide_out_right, popExit = R.animator.slide_in_right)
    }


    private fun openResendLinkFragment() {
        KeyboardUtil.hideKeyboard(activity)
        startFragment(activity as BaseActivity<*>, UiR.id.container, ResendLinkFragment.getInstance(),
                enterAnimation = R.animator.slide_in_left, exitAnimation = R.animator.slide_out_left,
                popEnter = R.animator.slide_out_right, popExit = R.animator.slide_in_right)
    }


    /**
     * The set-password screen receives the code from the 2003 response, together with the flag
     * true.
     */
    private fun openSetPasswordFragment(fbCode: String) {
        AnalyticsUtils.logEvent("login_password_set_started", hashMapOf("user_email" to viewModel.getUserEmail()))
        KeyboardUtil.hideKeyboard(activity)
        startFragment(activity as BaseActivity<*>, UiR.id.container, SetPasswordFragment.instance(fbCode, true),
                enterAnimation = R.animator.slide_in_left, exitAnimation = R.animator.slide_out_left,
                popEnter = R.animator.slide_out_right, popExit = R.animator.slide_in_right)
    }


    /**
     * Any value other than TERMS_AND_CONDITIONS opens the privacy policy.
     */
    private fun openUrl(typeOfLink: Int) {
        when (typeOfLink) {
            TERMS_AND_CONDITIONS -> openPolicy(getString(UiR.string.termsCondition), getTermsText())
            else -> openPolicy(getString(UiR.string.privacyPolicy), getPolicyText())
        }

    }

    /**
     * The string from getTermsText or getPolicyText is passed under the "web_url" extra, and the
     * title under "title".
     */
    private fun openPolicy(title: String, htmlString: String) {
        val intent = Intent(activity as Context, WebviewActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("web_url", htmlString)
        startActivity(intent)
    }


    /**
     * The first call creates the spannable and marks the terms title. The second call reuses that
     * same object and marks the privacy title, so the text ends up with both links.
     */
    private fun setTermConditionText() {
        val clickableSpan = changeColorAndSetClick(TERMS_AND_CONDITIONS)
        val clickableSpan2 = changeColorAndSetClick(PRIVACY_POLICY, clickableSpan)
        // Without LinkMovementMethod, taps would not reach ClickableSpan.onClick. A highlight
        // color of 0 makes the tap highlight transparent.
        requireView().findViewById<AppCompatTextView>(R.id.tv_term_condition).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<AppCompatTextView>(R.id.tv_term_condition).highlightColor = 0
        requireView().findViewById<AppCompatTextView>(R.id.tv_term_condition)
                .setText(clickableSpan2, TextView.BufferType.SPANNABLE)
    }

    /**
     * Returns the passed spannable with click, color and font spans added over one title, or
     * creates the spannable from bodyText when none is passed. It returns null only when the
     * fragment has no context.
     */
    private fun changeColorAndSetClick(typeOfLink: Int, spannableString: SpannableString? = null
    ): SpannableString? {
        context?.let { context ->
            val text = when (typeOfLink) {
                TERMS_AND_CONDITIONS -> context.getString(UiR.string.termsCondition)
                else -> context.getString(UiR.string.privacyPolicy)
            }

            // The sentence switches between the accept wording and the no-accept wording on the
            // same isTncCheckEnable check used for the checkbox. The titles are inserted as format
            // arguments.
            val bodyText =
                    if (TrainerRepository.getTrainer()?.isTncCheckEnable() == true)
                        context.getString(
                                UiR.string.tncAcceptMessage,
                                context.getString(UiR.string.termsCondition),
                                context.getString(UiR.string.privacyPolicy)
                        )
                    else
                        context.getString(
                                UiR.string.tncNoAcceptMessage,
                                context.getString(UiR.string.termsCondition),
                                context.getString(UiR.string.privacyPolicy)
                        )

            // Reusing the passed spannable is correct only if bodyText still matches it, because
            // the indices below are computed against bodyText.
            val spannableStringBuilder = spannableString ?: SpannableString(bodyText)

            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openUrl(typeOfLink)
                }

                // super applies the link styling. The underline is then turned off, and the color
                // and font spans below mark the link instead.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }

            val colorAccent = ContextCompat.getColor(context, R.color.black)
            val foregroundColorSpan = ForegroundColorSpan(colorAccent)
            // indexOf finds the first occurrence. For example, in "Accept Terms and Policy" with
            // the title "Terms", the start is 7 and the end is 7 + 5 = 12. The title must appear
            // in bodyText, because a start of -1 is not a valid span range.
            val startIndex = bodyText.indexOf(text)
            val endIndex = startIndex + text.length
            spannableStringBuilder.setSpan(
                    clickableSpan,
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.setSpan(
                    foregroundColorSpan,
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val montserratSemiBoldFont =
                    ResourcesCompat.getFont(context, R.font.montserratsemibold)
            // If the font resource cannot be loaded, the link keeps the default typeface and still
            // has its color and click spans.
            montserratSemiBoldFont?.let {
                val customTypefaceSpan = CustomTypefaceSpan("", it)
                spannableStringBuilder.setSpan(
                        customTypefaceSpan,
                        startIndex,
                        endIndex,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            return spannableStringBuilder
        } ?: run {
            return null
        }

    }


    /**
     * When isPasswordResetSent is true, the message argument is ignored and a fixed reset-link
     * text is shown instead.
     */
    override fun showDialogMessage(message: String, isPasswordResetSent: Boolean) {
        DialogPopup.setTitle(getString(UiR.string.alert))
                .setMessage(if (isPasswordResetSent) getString(UiR.string.passwordResetLinkMessage) else message)
                .isCancellable()
                .setNegativeButtonText(getString(UiR.string.okay))
                .show(requireFragmentManager())
    }

    companion object {
        fun getInstance(): UserLoginFragment {
            return UserLoginFragment()
        }

        /**
         * These values are passed as typeOfLink to choose which title is linked and which page
         * openUrl opens.
         */
        const val TERMS_AND_CONDITIONS = 0
        const val PRIVACY_POLICY = 1
    }

    /**
     * Hides the keyboard that viewInitialization forced open, so it does not stay up after the
     * fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtil.hideKeyboard(activity)
    }

    private fun enableDebugCompanyDialog() {
    }
}
