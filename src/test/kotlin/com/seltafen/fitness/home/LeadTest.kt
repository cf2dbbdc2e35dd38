/*
 * Signs in the lead account and checks that home's content frame holds IntroFragment with the
 * upsell texts, not a plan day.
 */
package com.seltafen.fitness.home

import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.fragments.IntroFragment
import com.seltafen.fitness.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home for a lead (Lea: onboarded, upsell on, no plan) is the coach's discovery page. */
@RunWith(RobolectricTestRunner::class)
class LeadTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    /** Lea signs in; the home tab shows the upsell page (greeting, the coach's banner, plans to explore), not a plan day. */
    @Test fun leadSeesTheUpsellPage() {
        AppRun.signIn("lea@example.com", "lea-pass-1", "up_lea")
        val home = AppRun.launch() as HomeActivity
        // A lead gets IntroFragment in the content frame where a client with a plan gets the day
        // pager.
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fl_content) is IntroFragment)
        val texts = AppRun.texts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("Hello Lea Park", "Train with Demo Trainer", "Explore plans")))
        // No day header shows that no plan day is drawn beneath the upsell page.
        assertFalse(texts.toString(), "Week 1 • Day 1" in texts)
    }
}
