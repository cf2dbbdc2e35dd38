/*
 * Fragment that asks for a password reset link for the email the shared view model already holds.
 * It shows that email, sends the reset request when Next is tapped, and pops itself from its
 * activity once a reset-link response arrives. Among the inherited login callbacks, only the error
 * popup and the reset-link response do anything here; the login, CID and redirect callbacks are
 * left empty. Close simply forwards to the activity's back handling.
 */
package com.seltafen.fitness.ui.auth

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.view.login.AbstractUserPasswordFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.repository.model.login.ResetLinkResponse
import com.seltafen.repository.model.login.UserInfoResponse

class ForgotPasswordFragment : AbstractUserPasswordFragment(), FragmentNavigation {

  override fun viewInitialization(view: View) {
    super.viewInitialization(view)
    requireView().findViewById<AppCompatTextView>(R.id.edt_usr_email).text =
        viewModel.getUserEmail()
    requireView().findViewById<AppCompatImageButton>(R.id.btnNext).setOnClickListener {
      // Set before the request is sent, so the flag is already true when the response is handled.
      viewModel.isStateForgotPassword = true
      requestResetPassword(viewModel.getUserEmail())
    }
    requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
      activity?.onBackPressed()
    }
  }

  override fun showPopup(errorMessage: String) {
    // The given error message is ignored; a fixed failure string is shown instead.
    showToast(getString(R.string.reset_pass_failure))
  }

  override fun onLoginResponse(response: UserInfoResponse) {}

  override fun onCIdSelected(cid: String) {}

  override fun onMultitpleCIDs() {}

  override fun redirectToOnBoarding() {}

  override fun redirectToHome() {}

  override fun getLayoutRes(): Int {
    return R.layout.fragment_forgot_password
  }

  override fun onResetLinkResponse(data: ResetLinkResponse) {
    showToast(data.message)
    (activity as? BaseActivity<*>)?.let {
      popCurrentFragment(it)
    }
  }

  companion object {
    fun instance(): ForgotPasswordFragment {
      return ForgotPasswordFragment()
    }
  }
}
