/*
 * Chooses the app's first screen. It fetches a tags configuration first; for a logged-in user,
 * that fetch waits until the onboarding status LiveData emits. On success it either blocks the app
 * with a force-update dialog or routes to home, onboarding, login or get-started. The choice
 * depends on login state, the stored email, onboarding status and any incoming link with a
 * "set-password" path segment. Each navigation helper runs inside launch and finishes the splash
 * after starting the next activity.
 */
package com.seltafen.fitness.ui.onboarding

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.profile.onboarding.view.AbstractSplashActivity
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.coroutines.launch

class SplashActivity : AbstractSplashActivity(), FragmentNavigation {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        makeFullScreen()
        setObserver()
    }

    /**
     * Lets the layout extend behind the status bar and makes the bar itself transparent.
     */
    private fun makeFullScreen() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        window.statusBarColor = Color.TRANSPARENT
        KeyboardUtil.alwaysHideKeyboard(this)
    }

    override fun statusBarColor(): Int {
        return com.seltafen.fitness.R.color.electric_violet
    }

    override fun navigationBarColor(): Int {
        return com.seltafen.fitness.R.color.black
    }

    override fun navigationDividerColor(): Int {
        return com.seltafen.fitness.R.color.transparent
    }

    override fun getLayoutRes(): Int {
        return com.seltafen.fitness.R.layout.activity_splash
    }



    /**
     * The tags observer is attached before any fetch is triggered, so the result is delivered to
     * it.
     */
    private fun setObserver() {
        viewModel.getTagsConfigLiveData().observe(this, tagsConfigObserver)
        if (viewModel.getUserLoggedIn()) {
            viewModel.getOnBoardingStatusLiveData().observe(this, Observer {
                viewModel.fetchTagsConfigData()
            })
        } else {
            viewModel.fetchTagsConfigData()
        }
    }

    /**
     * On success, the landing page and terms text are prepared before routing. On failure, a toast
     * is shown and nothing else happens, so the user stays on the splash screen.
     */
    private val tagsConfigObserver = Observer<Resource<Boolean>> {
        if (it.isSuccessful()) {
            viewModel.setLandingPageInfo()
            viewModel.setTermsAndPolicyText()
            if (viewModel.shouldForceUpdate()) {
                showForceUpdateDialog()
            } else {
                redirection()
            }
        } else {
            showShortToast("Something went wrong, Please try again")
        }
    }

    /**
     * The dialog cannot be dismissed. Its only action opens the store listing and finishes this
     * activity.
     */
    private fun showForceUpdateDialog() {
        DialogPopup.setTitle(getString(R.string.force_update_title))
            .setMessage(getString(R.string.force_update_message))
            .setPositiveButtonText(getString(R.string.force_update_btn_name)) {
                openPlayStore()
                finish()
            }
            .isCancellable(false)
            .show(supportFragmentManager)
    }

    /**
     * Shown when a set-password link belongs to a different user than the one logged in.
     * Confirming it continues with the current account through loggedIn.
     */
    private fun logoutNeededToResetPassword() {
        DialogPopup.setTitle(getString(R.string.errorTitle))
            .setMessage(getString(R.string.logout_needed_to_reset_password))
            .setNegativeButtonText(getString(R.string.okay)) {
                loggedIn()
            }
            .isCancellable(false)
            .show(supportFragmentManager)
    }


    /**
     * Tries the store app through the market scheme first. If no activity handles that intent, it
     * falls back to the web listing opened with ACTION_VIEW.
     */
    private fun openPlayStore() {
        val appPackageName = "com.fitnessco.client"
        val uri = Uri.parse("market://details?id=$appPackageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * Decides where to go next. A set-password link goes to loggedIn when the link belongs to the
     * logged-in user, and to the logout dialog when it belongs to another user. If no one is
     * logged in, the click is logged and get-started opens. Any other link goes to login or
     * loggedIn. Without a link, a logged-in user goes to loggedIn, and otherwise an empty stored
     * email leads to get-started and any stored email leads to login.
     */
    private fun redirection() {
        val userEmail = viewModel.getUserEmail()
        val intentData  = intent?.data
        if (intentData != null) {
            val uri = intentData
            if (uri.pathSegments.contains("set-password")) {
                if (viewModel.getUserLoggedIn()) {
                    if (viewModel.isCurrentUser(uri.getQueryParameter("ftbdcode"))) {
                        loggedIn()
                    } else {
                        logoutNeededToResetPassword()
                    }
                } else {
                    logSignUpLinkClickedEvent(uri.getQueryParameter("ftbdcode"))
                    gotoGetStarted()
                }
            } else {
                if (!viewModel.getUserLoggedIn()) gotoLogin() else loggedIn()
            }
        } else {
            if (viewModel.getUserLoggedIn()) loggedIn()
            else {
                if (userEmail.isNullOrEmpty()) gotoGetStarted()
                else gotoLogin()
            }
        }
    }

    /**
     * A null or blank token logs nothing. An email or uid that cannot be read from the token is
     * sent as an empty string.
     */
    private fun logSignUpLinkClickedEvent(token : String?){
        if(token.isNullOrBlank()) return
        val email = viewModel.getUserEmailFromToken(token) ?: ""
        val uid =  viewModel.getUserUidFromToken(token) ?: ""
        val isSelfSignUp =  viewModel.isUserSelfSignUp(token)

        AnalyticsUtils.logEventWithoutDefaultTags("sign_up_link_clicked",
            hashMapOf(
                "user_email" to email,
                "user_id" to uid,
                "company_id" to "fitnessco",
                "source" to "app",
                "self_sign_up" to if(isSelfSignUp) "true" else "false",
            )
        )
    }

    /**
     * The onboarding status from the view model picks between home and the onboarding
     * questionnaire.
     */
    private fun loggedIn() {
        if (viewModel.getUserOnBoardingStatus()) gotoHome()
        else gotoOnboarding()
    }

    private fun gotoHome() = launch {
        // Reuses the incoming extras and adds "deep_link" with the raw link string, which can be
        // null, so that HomeActivity receives both.
        val extras = intent.extras ?: Bundle()
        extras.putString("deep_link", intent.dataString)
        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
        intent.putExtras(extras)
        startActivity(intent)
        finish()
    }

    private fun gotoOnboarding() {
        // The "started" events are logged before the onboarding activity is launched.
        AnalyticsUtils.logEvent("onboarding_started")
        HubSpotManager.logHubSpotEvent("client_onboarding_started")
        launch {
            val bundle = Bundle()
            val intent = Intent(this@SplashActivity, OnBoardingActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }
    }

    private fun gotoLogin() = launch {
        val loginIntent = Intent(this@SplashActivity, UserLoginActivity::class.java)
        loginIntent.putExtra("email_link_data", intent?.data?.toString())
        startActivity(loginIntent)
        finish()
    }

    /**
     * Forwards the link, plus the key_delete_account flag (default false), to the get-started
     * screen.
     */
    private fun gotoGetStarted() = launch {
        val getStartedIntent = Intent(this@SplashActivity, GetStartedActivity::class.java)
        getStartedIntent.putExtra("email_link_data", intent?.data?.toString())
        getStartedIntent.putExtra("key_delete_account", intent.getBooleanExtra("key_delete_account", false))
        startActivity(getStartedIntent)
        finish()
    }
}
