/*
 * Sets up the onboarding entry screen. On creation it places a start fragment into the container,
 * picking the variant from the stored preferences. When launched with the account-deletion extra
 * set, it also shows a confirmation dialog. Each time it resumes, it sets the container to
 * full-screen immersive mode.
 */
package com.seltafen.fitness.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.view.AbstractGetStartedActivity
import com.seltafen.fitness.ui.R as UiR
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.onboarding.fragments.GetStartedCommonFragment
import com.seltafen.fitness.ui.onboarding.fragments.GetStartedFragment
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.prefs.AppPreference

import org.koin.android.ext.android.inject

class GetStartedActivity : AbstractGetStartedActivity(), FragmentNavigation {

    /**
     * Injected lazily through Koin and first read when the start fragment is chosen.
     */
    private val appPreference: AppPreference by inject()

    override fun getLayoutRes(): Int {
        return R.layout.activity_get_started
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openGetStartedFragment()

        // The extra defaults to false, so the dialog appears only when the launcher sets it to
        // true.
        if (intent.getBooleanExtra("key_delete_account", false)) {
            showAccountDeletionComplete()
        }
    }

    override fun onResume() {
        super.onResume()

        // The flags are set in onResume, so they are applied again each time the screen returns to
        // the foreground.
        findViewById<FrameLayout>(R.id.container).systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    private fun showAccountDeletionComplete() = DialogPopup.setTitle(getString(UiR.string.account_deleted))
            .setMessage(getString(UiR.string.account_deleted_desc))
            .setPositiveButtonText(getString(UiR.string.okay)) {}
            .show(supportFragmentManager)

    private fun openGetStartedFragment() {
        // The common-app variant is used when isCommonApp() returns true, and the standard one
        // otherwise.
        startWithClearBackStack(this, UiR.id.container,
                if (appPreference.isCommonApp()) GetStartedCommonFragment.getInstance()
                else GetStartedFragment.getInstance())
    }
}
