/*
 * Chooses the first onboarding screen from an optional email link in the launching intent. A link
 * whose path contains a set-password segment opens the set-password screen. Otherwise a stored
 * user email opens verification, and anything else opens login. Subclasses supply the three open
 * methods, and the view model is resolved lazily through Koin.
 */
package com.seltafen.fitness.modules.profile.onboarding.view

import android.net.Uri
import android.os.Bundle
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractUserLoginActivity : BaseScopeActivity<GettingStartedViewModel>() {

    private val viewModelDelegate: Lazy<GettingStartedViewModel> = viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing intent, missing extras or missing key all give null, which leads to the login
        // screen.
        val emailLink = intent?.extras?.getString("email_link_data")
        checkAndRedirect(emailLink)
    }

    private fun checkAndRedirect(emailLink: String?) {
        val email = viewModel.getUserEmail()
        if (emailLink != null) {
            Uri.parse(emailLink)?.let { data ->
                val path = data.pathSegments
                // contains compares whole path segments, so /a/set-password/x matches but
                // /set-password-old does not.
                if(path.contains("set-password")){
                    openSetPasswordFragment(emailLink)
                }else if (email.isNotEmpty()) {
                    openVerificationFragment()
                } else {
                    openUserLoginFragment()
                }
            }
        } else {
            openUserLoginFragment()
        }
    }

    abstract fun openSetPasswordFragment(emailLink: String)
    abstract fun openUserLoginFragment()
    abstract fun openVerificationFragment()

    override val viewModel: GettingStartedViewModel get() = viewModelDelegate.value
}
