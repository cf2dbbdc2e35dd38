/*
 * Hosts the login flow by swapping fragments in the container through startWithClearBackStack. One
 * method opens the login form and another the resend-link screen. The set-password step first logs
 * an analytics event, then pulls a code out of the email link before opening its fragment.
 */
package com.seltafen.fitness.ui.onboarding

import android.net.Uri
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.view.AbstractUserLoginActivity
import com.seltafen.fitness.ui.auth.ResendLinkFragment
import com.seltafen.fitness.ui.auth.SetPasswordFragment
import com.seltafen.fitness.ui.auth.UserLoginFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.repository.util.AnalyticsUtils

class UserLoginActivity : AbstractUserLoginActivity(), FragmentNavigation {

    companion object {
        private const val DEEP_LINK_PARAM_GAUTH_CODE = "ftbdcode"
    }

    override fun openUserLoginFragment() {
        startWithClearBackStack(this, com.seltafen.fitness.ui.R.id.container, UserLoginFragment.getInstance())
    }

    override fun openVerificationFragment() {
        startWithClearBackStack(this, com.seltafen.fitness.ui.R.id.container, ResendLinkFragment.getInstance())
    }

    override fun openSetPasswordFragment(emailLink: String) {
        // This is logged on every call, before the link is parsed, so it fires even when no
        // fragment opens.
        AnalyticsUtils.logEvent("user_login_start", hashMapOf("user_email" to viewModel.getUserEmail()))
        val ftbdCode = Uri.parse(emailLink).getQueryParameter(DEEP_LINK_PARAM_GAUTH_CODE)
        // If the link has no such query parameter, getQueryParameter returns null and the current
        // screen stays as it is.
        if (ftbdCode != null)
            startWithClearBackStack(this, com.seltafen.fitness.ui.R.id.container, SetPasswordFragment.instance(ftbdCode))
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_get_started
    }
}
