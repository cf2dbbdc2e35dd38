/*
 * Checks two account flows of sign-in: logging out from Home's profile tab, and choosing among
 * several coaches after a password sign-in. SignInSteps sets up and tears down each test and
 * offers helpers for rows, dialogs and the stored preferences. The logout is followed through to
 * the Get Started screen; then the preferences and the Firebase sign-in state are read back. The
 * coach test drives the password fragment directly. It signs in with a custom token, calls
 * getUserTrainers itself, and then checks the picker and what the pick stores.
 */
package com.seltafen.fitness.signin

import androidx.appcompat.app.AppCompatActivity
import backend.Backend
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.signin.SignInSteps.openLogin
import com.seltafen.fitness.signin.SignInSteps.submitEmail
import com.seltafen.fitness.ui.auth.UserPasswordFragment
import com.seltafen.fitness.ui.onboarding.GetStartedActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Picking one of the user's coaches after sign-in, logging out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before fun start() = SignInSteps.begin()
    @After fun end() = SignInSteps.end()

    /** Home's profile tab -> "Log out" -> Proceed: the app starts over at Get Started, signed out with its preferences cleared. */
    @Test fun logOutReturnsToGetStarted() {
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        val home = AppRun.launch()
        AppRun.click(home, R.id.launcher_profile)
        SignInSteps.clickRow(home, "Log out")
        SignInSteps.clickDialogText(home, "Proceed")
        // Waits for the app to start over before reading where it went. state() supplies the
        // failure message if that check does not hold.
        SignInSteps.awaitStart()
        assertEquals(SignInSteps.state(), GetStartedActivity::class.java, AppRun.follow(home).javaClass)
        assertFalse(SignInSteps.prefs.getBoolean("user_log_in", false))
        assertNull(SignInSteps.prefs.getString("user_uuid", null))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /**
     * The password screen's company step as the common-app build runs it after the token sign-in
     * (PasswordSignInCompleteListener): Dana's claims name two listed coaches besides
     * this app's own, so the picker opens and her pick signs her in there and opens that coach's questionnaire.
     */
    @Test fun userWithSeveralCoachesPicksOne() {
        val login = openLogin() as AppCompatActivity
        submitEmail(login, "dana@example.com")
        // The fragment is looked up by the container id from the ui module's R, not this app's.
        val password = login.supportFragmentManager.findFragmentById(com.seltafen.fitness.ui.R.id.container) as UserPasswordFragment
        // The check reads isSuccessful at once, so the custom-token sign-in must already be
        // complete when the task is returned.
        check(FirebaseAuth.getInstance().signInWithCustomToken(Backend.customToken(Backend.account("dana@example.com")!!, false)).isSuccessful)
        // Called directly after the sign-in to run the company step.
        password.getUserTrainers()
        AppRun.settle()
        val shown = AppRun.texts(login)
        assertTrue(shown.toString(), shown.containsAll(listOf("North Peak Coaching", "Harbor Fit")))
        // This app's own coach is left out of the picker.
        assertFalse(shown.contains("Demo Trainer"))
        AppRun.clickText(login, "Harbor Fit")
        val onboarding = AppRun.follow(login)
        assertEquals(OnBoardingActivity::class.java, onboarding.javaClass)
        assertTrue(AppRun.texts(onboarding).toString(), AppRun.texts(onboarding).contains("What is your main goal?"))
        // The pick is recorded in the preferences: the chosen company id, and the profile id under
        // that company.
        assertEquals("harborfit", SignInSteps.prefs.getString("user_cid_for_common_app", null))
        assertEquals("up_dana_hf", SignInSteps.prefs.getString("user_uuid", null))
    }
}
