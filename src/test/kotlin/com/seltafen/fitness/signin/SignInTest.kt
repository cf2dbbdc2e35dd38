/*
 * Checks the intro screens, password sign-in, forgot-password and the terms link by driving the
 * screens under Robolectric. Each test then checks the screen that follows, the texts shown, the
 * Firebase user, shared preferences, and the request lines Backend logs as "METHOD path ->
 * status". Each test is bracketed by SignInSteps.begin and end. Several tests assert that
 * Backend.log has no line for a request, to show a check ran on the device before anything was
 * sent.
 */
package com.seltafen.fitness.signin

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import backend.Backend
import com.google.android.material.textfield.TextInputLayout
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.signin.SignInSteps.openLogin
import com.seltafen.fitness.signin.SignInSteps.submitEmail
import com.seltafen.fitness.signin.SignInSteps.toast
import com.seltafen.fitness.signin.SignInSteps.type
import com.seltafen.fitness.ui.onboarding.GetStartedActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.UserLoginActivity
import com.seltafen.fitness.ui.onboarding.WalkThroughActivity
import com.seltafen.fitness.ui.userprofile.WebviewActivity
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
import org.robolectric.Shadows.shadowOf

/** Intro and walkthrough, password sign-in, forgot password, terms, with the checks they rest on. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before fun start() = SignInSteps.begin()
    @After fun end() = SignInSteps.end()

    /**
     * The app's first screen is GetStartedActivity, showing the coach's landing texts before
     * login.
     */
    @Test fun getStartedShowsTheCoachsLandingPageAndOpensLogin() {
        val getStarted = AppRun.launch()
        assertEquals(GetStartedActivity::class.java, getStarted.javaClass)
        val texts = AppRun.texts(getStarted)
        assertTrue(texts.toString(), texts.containsAll(listOf("Train with Demo Trainer", "Workouts, nutrition and check-ins in one place", "Get Started")))
        AppRun.click(getStarted, R.id.btnGetStarted)
        val login = AppRun.follow(getStarted)
        assertEquals(UserLoginActivity::class.java, login.javaClass)
        // Login asks for the email first; the password field only appears after a registered email
        // is submitted.
        assertTrue(login.findViewById<TextView>(R.id.edt_usr_email).isShown)
        assertEquals("Enter your email address to sign in", login.findViewById<TextView>(R.id.tv_welcome).text.toString())
    }

    /** Opened as GetStartedFragment.redirectToWalkThrough opens it; nothing in this build calls that. */
    @Test fun walkThroughPagesThroughThreeScreensToLogin() {
        // putExtra with a null String cast picks the String overload and adds the key with a null
        // value.
        val intent = Intent(AppRun.app, WalkThroughActivity::class.java).putExtra("email_link_data", null as String?)
        val walk = AppRun.open(WalkThroughActivity::class.java, intent)
        AppRun.settle()
        val pages = listOf("Train with your coach", "Track your nutrition", "See your progress")
        val seen = mutableListOf<String>()
        // Each of the three rounds records whichever page titles are on screen, then presses Next;
        // the third Next leaves the walkthrough.
        repeat(3) {
            seen += AppRun.texts(walk).filter { it in pages }
            AppRun.click(walk, R.id.btnNext)
        }
        // distinct() keeps the first sightings in order, so a title seen in two rounds still
        // passes, while a skipped or reordered page fails.
        assertEquals(pages, seen.distinct())
        assertEquals(UserLoginActivity::class.java, AppRun.follow(walk).javaClass)
    }

    @Test fun passwordSignInOpensTheUsersOnboarding() {
        val login = openLogin()
        submitEmail(login, "dana@example.com")
        // The password field is shown once a registered email has been submitted.
        assertTrue(login.findViewById<TextView>(R.id.etPassword).isShown)
        type(login, R.id.etPassword, "dana-pass-1")
        AppRun.click(login, R.id.btnNext)
        assertEquals(SignInSteps.state(), OnBoardingActivity::class.java, AppRun.follow(login).javaClass)
        assertEquals("uid_dana", FirebaseAuth.getInstance().currentUser?.uid)
        assertEquals("up_dana", SignInSteps.prefs.getString("user_uuid", null))
        // user_log_in is read with a false default, so it must have been written as true.
        assertTrue(SignInSteps.prefs.getBoolean("user_log_in", false))
        // Signing in also checks the coach's profile on the host, and that request must have
        // succeeded.
        assertTrue(Backend.log.contains("GET /rpc/check-profile/demotrainer -> 200"))
    }

    @Test fun wrongPasswordIsRefused() {
        val login = openLogin()
        submitEmail(login, "ava@example.com")
        type(login, R.id.etPassword, "not-her-password")
        AppRun.click(login, R.id.btnNext)
        assertEquals("The password is incorrect", toast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // nextStartedActivity is null when nothing was started, so the user stayed on the login
        // screen.
        assertNull(shadowOf(AppRun.app).nextStartedActivity)
    }

    @Test fun emptyPasswordShowsErrorWithoutRequest() {
        val login = openLogin()
        submitEmail(login, "ava@example.com")
        AppRun.click(login, R.id.btnNext)
        // An empty password is caught before any request: the error sits on the password
        // TextInputLayout.
        assertEquals("Please enter a password.", login.findViewById<TextInputLayout>(R.id.etPasswordLayout).error)
        // No POST /api/login line appears, so the empty password never reached the host.
        assertFalse(Backend.log.any { it.startsWith("POST /api/login") })
    }

    @Test fun invalidOrUnknownEmailIsRejected() {
        val login = openLogin()
        // "ava.example.com" has no @, so it fails the format check and no mailLoginLink request is
        // logged.
        submitEmail(login, "ava.example.com")
        assertTrue(SignInSteps.dialogTexts(login).toString() + AppRun.texts(login), SignInSteps.dialogTexts(login).contains("Please enter a valid email address."))
        assertFalse(Backend.log.any { it.contains("mailLoginLink") })
        // The dialog is dismissed so the second submit can run on the same screen.
        SignInSteps.clickDialogText(login, "Okay")
        submitEmail(login, "nobody@example.com")
        assertTrue(SignInSteps.dialogTexts(login).toString(), SignInSteps.dialogTexts(login).contains("This email is not registered."))
        // An unregistered address must not be stored as user_email.
        assertEquals("", SignInSteps.prefs.getString("user_email", ""))
        SignInSteps.clickDialogText(login, "Okay")
    }

    @Test fun forgotPasswordMailsAResetLink() {
        val login = openLogin()
        submitEmail(login, "ava@example.com")
        // The forgot-password step shows the address the reset link will go to.
        AppRun.click(login, R.id.tvForgotPassword)
        assertTrue(AppRun.texts(login).contains("ava@example.com"))
        AppRun.click(login, R.id.btnNext)
        assertEquals("We sent a password reset link to ava@example.com", toast())
        val mail = Backend.outbox.single()
        assertEquals("ava@example.com", mail.to)
        // The reset link has the same set-password URL form, with an ftbdcode, as the invite link
        // in LinkSignInTest.
        assertTrue(mail.link, mail.link.startsWith("https://demo.app-domain.example/set-password?ftbdcode="))
        // After the reset mail is sent, the screen returns to password entry.
        assertTrue(login.findViewById<TextView>(R.id.etPassword).isShown)
    }

    @Test fun termsLinkOpensTheTermsPage() {
        val login = openLogin()
        val terms = login.findViewById<TextView>(R.id.tv_term_condition)
        val text = terms.text as Spanned
        // Finds the one ClickableSpan covering exactly "Terms & Conditions". single() fails if the
        // text has no such span or several.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "Terms & Conditions" }
        // Calling onClick directly does what a tap on that span would.
        link.onClick(terms)
        val page = AppRun.follow(login)
        assertEquals(WebviewActivity::class.java, page.javaClass)
        assertTrue(AppRun.texts(page).contains("Terms & Conditions"))
        // Robolectric's WebView shadow records the last URL loaded instead of fetching it, so the
        // terms address can be compared exactly.
        assertEquals("https://examplefit.trainer-hub.example/terms-conditions?embed=2",
            shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
