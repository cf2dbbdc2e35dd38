/*
 * Launches the app under Robolectric against a freshly started backend and checks which activity
 * class opens first, once with no one signed in and once after signing in the seeded account.
 */
package com.seltafen.fitness

import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.GetStartedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The program's start picks the first screen from who is signed in. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    @Test fun coldStartWithNoUserLandsOnGetStarted() {
        assertEquals(GetStartedActivity::class.java, AppRun.launch().javaClass)
    }

    @Test fun signedInOnboardedUserLandsOnHome() {
        // The sign-in has to happen before launch, because the start logic only looks at the
        // signed-in user while it runs.
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        assertEquals(HomeActivity::class.java, AppRun.launch().javaClass)
    }
}
