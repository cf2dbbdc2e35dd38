/*
 * Checks the sheet shown over home for a lead. After Lea signs in, the fgcheck call must have
 * succeeded. The sheet's dialog window must show the promo texts, and its first call-to-action
 * must start the plan purchase screen. Texts are read from the dialog's own window because the
 * sheet is drawn outside the activity's view tree.
 */
package com.seltafen.fitness.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The coach's interstitial for leads (rpc/fgcheck) shown as a sheet over home. Own class: its play count lives in preferences. */
@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    /**
     * Collects non-blank TextView texts depth-first and skips every subtree that isn't shown. A
     * view that is both a TextView and a ViewGroup adds its own text before its children's.
     */
    private fun texts(v: View): List<String> =
        if (!v.isShown) emptyList()
        else listOfNotNull((v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())

    /** Lea signs in: the sheet shows the promo; "See plans" opens the plans. */
    @Test fun interstitialShowsAndOpensThePlans() {
        AppRun.signIn("lea@example.com", "lea-pass-1", "up_lea")
        val home = AppRun.launch() as HomeActivity
        assertTrue(Backend.log.toString(), "POST /rpc/fgcheck -> 200" in Backend.log)
        val sheet = home.supportFragmentManager.findFragmentByTag("javaClass") as com.seltafen.fitness.home.InterstitialFragment
        // Both the dialog and its window must exist, or the !! fails the test.
        val shown = texts(sheet.dialog!!.window!!.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Start your first plan", "See plans", "Not now")))
        sheet.requireView().findViewById<View>(R.id.cta1).performClick()
        // Lets the click's work run before the started intent is read.
        AppRun.settle()
        assertEquals(PlanPurchaseActivity::class.java.name, shadowOf(AppRun.app).nextStartedActivity.component!!.className)
    }
}
