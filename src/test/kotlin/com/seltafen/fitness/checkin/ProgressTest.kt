/*
 * Tests the Progress tab's cards and the screens they open under Robolectric, against the plan's
 * seeded measurement, exercise, nutrition and water aggregates. Each test opens the tab through
 * ProgressRun. It then checks the visible texts or the fragment returned by screen, and for a
 * correction it reads the aggregate document back from the store.
 */
package com.seltafen.fitness.checkin

import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.checkin.ProgressRun.clickShown
import com.seltafen.fitness.checkin.ProgressRun.day
import com.seltafen.fitness.checkin.ProgressRun.screen
import com.seltafen.fitness.ui.checkin.view.AddMeasurementFragment
import com.seltafen.fitness.ui.progress.progression.ExerciseProgressionDetailFragment
import com.seltafen.fitness.ui.progress.progression.ExerciseProgressionPagerFragment
import com.seltafen.fitness.ui.progress.progression.MeasurementProgressionDetailFragment
import com.seltafen.fitness.ui.progress.progression.MeasurementProgressionListFragment
import com.seltafen.fitness.ui.progress.stats.StatsDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Ava's progress (seed-checkin.json: her plan's measurement, exercise, nutrition and water aggregates). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ProgressTest {
    /**
     * The backend has to be started before ProgressRun.forgetAddedCheckIns runs.
     */
    @Before fun backend() { AppRun.startBackend(); ProgressRun.forgetAddedCheckIns() }
    @After fun stop() = AppRun.stop()

    @Test fun progressTabShowsCheckInCardMeasurementsAndExercises() {
        val texts = AppRun.texts(ProgressRun.open())
        // The tab shows the check-in card, the latest weight, and the best value of each exercise
        // with its unit.
        assertTrue(texts.toString(), texts.containsAll(listOf("Check in now", "Due in 6 days", "Weight", "65.2 kg", "Goblet Squat", "16 kg", "Plank", "45 s")))
    }

    @Test fun measurementHistoryAndLogCorrection() {
        val home = ProgressRun.open()
        AppRun.click(home, R.id.tv_measurement_action)
        assertTrue(screen(home) is MeasurementProgressionListFragment)
        AppRun.clickText(home, "Weight")
        assertTrue(screen(home) is MeasurementProgressionDetailFragment)
        assertTrue(AppRun.texts(home).containsAll(listOf(day(-14, "dd MMM yyyy"), "66 kg", "65.2 kg")))
        // Tapping the older entry opens that day's log for correction rather than a new one.
        AppRun.clickText(home, "66 kg")
        assertTrue(screen(home) is AddMeasurementFragment)
        ProgressRun.type(home, 0, "65.9")
        clickShown(home, R.id.btn_save)
        // The aggregate is keyed by date string, so the correction replaces the weight under the
        // key for two weeks back.
        assertEquals(65.9, ProgressRun.doc("plans/plan_ava/aggregate/measurements").get("${day(-14)}.weight"))
    }

    @Test fun addMeasurementWithoutValuesIsRefused() {
        val home = ProgressRun.open()
        AppRun.click(home, R.id.cv_measurement_add)
        // An empty form is refused with the at-least-one-measurement toast and the screen stays
        // open.
        clickShown(home, R.id.btn_save)
        assertEquals(AppRun.app.getString(R.string.atleast_one_measurement_required), ShadowToast.getTextOfLatestToast())
        assertTrue(screen(home) is AddMeasurementFragment)
        ProgressRun.type(home, 0, ".")   // not a number: refused as no value, without a crash
        clickShown(home, R.id.btn_save)
        // A non-numeric entry gets a different message from the empty form, and still does not
        // leave the screen.
        assertEquals(AppRun.app.getString(R.string.toast_enter_atleast_one_value), ShadowToast.getTextOfLatestToast())
        assertTrue(screen(home) is AddMeasurementFragment)
    }

    @Test fun exerciseProgressionListsBestsAndTheirHistory() {
        val home = ProgressRun.open()
        AppRun.click(home, R.id.tv_exercise_action)
        assertTrue(screen(home) is ExerciseProgressionPagerFragment)
        // Time and repetition bests show their own units, seconds and Reps, next to the
        // weight-based one.
        assertTrue(AppRun.texts(home).containsAll(listOf("Goblet Squat", "Plank", "45 s", "Push-up", "12 Reps")))
        AppRun.clickText(home, "Goblet Squat")
        assertTrue(screen(home) is ExerciseProgressionDetailFragment)
        assertTrue(AppRun.texts(home).containsAll(listOf(day(-14, "dd MMM yyyy"), "14 kg", "16 kg")))
    }

    @Test fun trendsShowTheWeekAndItsNutritionDetail() {
        val home = ProgressRun.open()
        AppRun.clickText(home, "Trends")
        assertTrue(AppRun.texts(home).containsAll(listOf("420 cals", "25 g")))
        AppRun.clickText(home, "420 cals")
        assertTrue(screen(home) is StatsDetailFragment)
        // The detail lists today's date with the same calorie total that the trend card shows.
        assertTrue(AppRun.texts(home).containsAll(listOf("Daily avg", day(0, "dd MMM yyyy"), "420 cals")))
    }
}
