/*
 * Checks sign-in by a mailed link and by an invite link by driving the login screen under
 * Robolectric against the in-process Backend. Each test opens the login screen or a link, types
 * and clicks through the SignInSteps and AppRun helpers, then checks four things: the screen
 * reached, the Firebase current user, the stored preferences, and what Backend recorded (outbox
 * mail, invites, accounts). SignInSteps.begin and end wrap every test. The outbox is read with
 * single(), so each test needs to start with no mail already sent.
 */
package com.seltafen.fitness.signin

import android.widget.TextView
import backend.Backend
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.signin.SignInSteps.openLogin
import com.seltafen.fitness.signin.SignInSteps.submitEmail
import com.seltafen.fitness.signin.SignInSteps.toast
import com.seltafen.fitness.signin.SignInSteps.type
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.UserLoginActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in by a mailed link, setting a password from an invite link, with the checks they rest on. */
@RunWith(RobolectricTestRunner::class)
class LinkSignInTest {
    /**
     * Every assertion below on the outbox, the invites and the current user depends on the state
     * this setup leaves and the teardown after it clears.
     */
    @Before fun start() = SignInSteps.begin()
    @After fun end() = SignInSteps.end()

    private val benInvite get() = Backend.invites.values.single { it.email == "ben@example.com" }.code

    @Test fun mailedLinkSignsIn() {
        val login = openLogin()
        submitEmail(login, "cleo@example.com")
        assertEquals("We sent a sign-in link to cleo@example.com", toast())
        // The confirmation screen must show the address the link was mailed to.
        assertTrue(AppRun.texts(login).contains("cleo@example.com"))
        // single() also checks that one submit sent exactly one mail.
        val mail = Backend.outbox.single()
        assertEquals("cleo@example.com", mail.to)

        // Launching the mailed link as an intent takes the place of the user tapping it in their
        // mail.
        val next = AppRun.launch(mail.link)
        assertEquals(SignInSteps.state(), OnBoardingActivity::class.java, next.javaClass)
        assertEquals("uid_cleo", FirebaseAuth.getInstance().currentUser?.uid)
        // user_uuid holds the profile id, which differs from the Firebase uid checked above
        // (up_cleo, not uid_cleo).
        assertEquals("up_cleo", SignInSteps.prefs.getString("user_uuid", null))
    }

    @Test fun linkMailedToAnotherAddressIsRefused() {
        submitEmail(openLogin(), "cleo@example.com")
        val link = Backend.outbox.single().link
        // The stored sign-in email is switched to another address before the link is opened, so
        // the link's recipient no longer matches. commit() writes synchronously, so the change is
        // in place before the launch.
        SignInSteps.prefs.edit().putString("user_email", "ava@example.com").commit()
        val screen = AppRun.launch(link)
        assertEquals(SignInSteps.state(), UserLoginActivity::class.java, screen.javaClass)
        // The failure message joins the sign-in state, the dialog texts and the screen texts, so a
        // miss shows what was on screen instead.
        assertTrue(SignInSteps.state() + SignInSteps.dialogTexts(screen) + AppRun.texts(screen), SignInSteps.dialogTexts(screen).contains("The email provided does not match the sign-in email address."))
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Dismisses the mismatch dialog before the test ends.
        SignInSteps.clickDialogText(screen, "Okay")
    }

    @Test fun inviteLinkSetsPasswordAndSignsIn() {
        // The set-password URL carries Ben's invite code as ftbdcode, and the login screen opens
        // from it.
        val login = openLogin("https://demo.app-domain.example/set-password?ftbdcode=$benInvite")
        assertEquals(UserLoginActivity::class.java, login.javaClass)
        assertTrue(AppRun.texts(login).toString(), AppRun.texts(login).contains("Set password"))
        type(login, R.id.etPassword, "ben-pass-1")
        AppRun.click(login, R.id.btnNext)
        assertEquals(SignInSteps.state(), OnBoardingActivity::class.java, AppRun.follow(login).javaClass)
        assertEquals("uid_ben", FirebaseAuth.getInstance().currentUser?.uid)
        // The typed password becomes the account's password in Backend.
        assertTrue(Backend.account("ben@example.com")!!.checkPassword("ben-pass-1"))
        // Setting the password uses up the invite, so none remain.
        assertTrue(Backend.invites.isEmpty())
    }

    /**
     * An address with a pending invite leads to password entry rather than a mailed link. "abc" is
     * 3 characters, below the 6-character minimum.
     */
    @Test fun emailWithPendingInviteAsksForPasswordAndRefusesShortOne() {
        val login = openLogin()
        submitEmail(login, "ben@example.com")
        assertTrue(AppRun.texts(login).toString(), AppRun.texts(login).any { it.contains("ben@example.com") })
        type(login, R.id.etPassword, "abc")
        AppRun.click(login, R.id.btnNext)
        assertEquals("The password must be at least 6 characters long", toast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The password field stays shown after the refusal, so the user can try again.
        assertTrue(login.findViewById<TextView>(R.id.etPassword).isShown)
    }
}
