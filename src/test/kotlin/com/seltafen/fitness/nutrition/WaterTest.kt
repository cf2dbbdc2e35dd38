/*
 * Tests water tracking from home's water card. Each test starts the backend, opens
 * WaterDetailActivity through water() and reads today's water log, which is seeded with one 500 ml
 * entry. Glass taps and the add form append entries, and loggedMl returns the stored values in
 * order for comparison. One test edits the stored log directly before opening the screen.
 */
package com.seltafen.fitness.nutrition

import android.view.View
import android.widget.EditText
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.NutritionSteps.dayLog
import com.seltafen.fitness.nutrition.NutritionSteps.home
import com.seltafen.fitness.nutrition.NutritionSteps.viewWithText
import com.seltafen.fitness.ui.waterdetail.WaterDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Water tracking from Home's water card: the day's intake against the goal, a glass, an amount of one's own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class WaterTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    private fun water(): WaterDetailActivity {
        val home = home()
        // check fails the test if the card had no click listener.
        check(home.findViewById<View>(R.id.cv_water).performClick())
        return AppRun.follow(home) as WaterDetailActivity
    }

    /**
     * Returns today's stored water entries as millilitre values, in their stored order.
     */
    @Suppress("UNCHECKED_CAST")
    private fun loggedMl() = (dayLog("water").get("logs") as List<Map<String, Any?>>).map { it["value"] as Double }

    /** Today's 500 ml of a 2,500 ml goal; tapping the wave logs a glass (250 ml). */
    @Test fun glassIsLoggedAgainstTheGoal() {
        val water = water()
        // The goal text carries its leading space, so it is matched as a separate view.
        assertTrue(AppRun.texts(water).toString(), AppRun.texts(water).containsAll(listOf("500", " / 2,500 ml")))
        AppRun.click(water, R.id.waveLoadingView)
        // The seeded 500 ml entry comes first, then the tapped glass of 250. Together they make
        // the 750 shown next.
        assertEquals(listOf(500.0, 250.0), loggedMl())
        assertTrue(AppRun.texts(water).toString(), "750" in AppRun.texts(water))
    }

    /** A stored entry without its time is listed with the others and counted. */
    @Test fun entryWithoutTimeIsListed() {
        // Appends an entry that has a value but no time field.
        dayLog("water").let { it.reference.update("logs", it.get("logs") as List<*> + mapOf("value" to 200.0)) }
        val water = water()
        // The total is 500 + 200 = 700, and both entries appear in the list.
        assertTrue(AppRun.texts(water).toString(), AppRun.texts(water).containsAll(listOf("700", "500", "200")))
    }

    /** Add takes an amount of one's own, logged at the time shown. */
    @Test fun amountOfOnesOwnIsLogged() {
        val water = water()
        AppRun.click(water, R.id.btnAddWater)
        var row = viewWithText(water, water.getString(com.seltafen.fitness.ui.R.string.waterIntake))
        // Climbs from the label until an ancestor contains the value field of its row.
        while (row.findViewById<EditText>(R.id.etValueText) == null) row = row.parent as View
        row.findViewById<EditText>(R.id.etValueText).setText("330")
        AppRun.click(water, R.id.button_save)
        assertEquals(listOf(500.0, 330.0), loggedMl())
    }

    /** Rule: Save without an amount logs nothing. */
    @Test fun emptyAmountIsNotLogged() {
        val water = water()
        AppRun.click(water, R.id.btnAddWater)
        AppRun.click(water, R.id.button_save)
        // Only the seeded 500 ml entry remains.
        assertEquals(listOf(500.0), loggedMl())
    }
}
