/*
 * Lets the signed-in user change their password. Tapping Next checks that both fields are filled,
 * fetches a Firebase ID token for the current user, and passes the token and both passwords to
 * ChangePasswordViewModel. The view model's loading and result LiveData drive the spinner and a
 * closing toast. An error set on a field is cleared as soon as the user edits that field.
 */
package com.seltafen.fitness.ui.userprofile.changePassword

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.seltafen.fitness.R
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.fragment_change_password.*
import org.koin.android.ext.android.inject

/*
 * Used for to change the password
 * */
class ChangePasswordFragment : BaseScopeFragment<ChangePasswordViewModel>() {

    companion object {
        fun instance() = ChangePasswordFragment()
    }

    override val viewModel: ChangePasswordViewModel by inject()
    override fun getLayoutRes(): Int =
        R.layout.fragment_change_password

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        viewModel.loading.observe(viewLifecycleOwner, EventObserver(::showLoading))
        // Any result hides the spinner first, then a toast reports success or the error text.
        viewModel.changePasswordResponse.observe(viewLifecycleOwner, EventObserver {
            showLoading(false)
            when (it) {
                is DataState.Success -> {
                    // On success, showPopup shows a fixed localized string and ignores the server
                    // message passed here.
                    showPopup(it.data.message, true)
                }
                is DataState.Failure -> {
                    showPopup(it.errorMessage, false)
                }
            }
        })


        etOldPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing removes the error that onNext put on this field, so a stale empty-field
                // warning does not linger.
                etOldPasswordLayout.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        etNewPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                etNewPasswordLayout.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        btnNext.setOnClickListener {
            onNext()
        }

        iv_close.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun onNext() {
        // The old password is checked first and the method returns at the first empty field, so a
        // tap marks at most one field. Only emptiness is checked here.
        if (etOldPassword.text.isNullOrEmpty()) {
            etOldPasswordLayout.isErrorEnabled = true
            etOldPasswordLayout.error = getString(com.seltafen.fitness.ui.R.string.passwordEmptyMessage)
            return
        }

        if (etNewPassword.text.isNullOrEmpty()) {
            etNewPasswordLayout.isErrorEnabled = true
            etNewPasswordLayout.error = getString(com.seltafen.fitness.ui.R.string.passwordEmptyMessage)
            return
        }
        getUserIdToken()
    }

    private fun getUserIdToken() {
        // No refresh is forced, so a cached token may be used. With no signed-in user, a failed
        // task or a null token, nothing is sent and the loading state is never posted.
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener {
            if (it.token != null) {
                viewModel.changePassword(it.token!!, etOldPassword.text.toString(),etNewPassword.text.toString())
            }
        }
    }

    private fun showPopup(errorMessage: String, success: Boolean) {
        if (success) {
            showToast(getString(com.seltafen.fitness.ui.R.string.passwordChangeSuccessfully))
        } else {
            showToast(errorMessage)
        }
    }

    override fun onDetach() {
        super.onDetach()
        (activity as HomeActivity).showBottomNavigation()
    }

}
