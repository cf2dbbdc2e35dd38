package com.seltafen.fitness.workout

import android.app.Activity
import android.view.View
import backend.Backend
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Workouts (J23, J24, J26, J28, J29): Ava's plan day 1 opened from the home card. */
@RunWith(RobolectricTestRunner::class)
class WorkoutTest {
    @Before fun backend() {
        AppRun.startBackend()
        // The host plays no media: every sound the screens load (the end-of-exercise beep) is known to it, 1 s long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }
    @After fun stop() = AppRun.stop()

    /** Home, then the day's card reading [title]: the workout detail screen it opens. */
    private fun openFromHome(title: String): Activity {
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        val home = AppRun.launch()
        AppRun.clickText(home, title)
        return AppRun.follow(home).also { assertEquals(WorkoutDetailActivity::class.java, it.javaClass) }
    }

    /** Start, then "start without tracking" in the wearable prompt the first start shows. */
    private fun start(detail: Activity) {
        AppRun.click(detail, R.id.button)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cta2).performClick()
        AppRun.settle()
    }

    private fun dayWise(workoutId: String): DocumentSnapshot? =
        Backend.store.collection("user_profiles/up_ava/daywise").get().result.documents
            .firstOrNull { it.id.contains(":$workoutId:") }

    @Test fun detailOpensFromHomeCard() {
        val detail = openFromHome("Full Body Strength A")
        val texts = AppRun.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("Full Body Strength A", "Squat, push and pull with a core finisher.", "medium")))
    }

    @Test fun guidedWorkoutLogsSetsOnTheDay() {
        val detail = openFromHome("Full Body Strength A")
        start(detail)
        Thread.sleep(750); AppRun.click(detail, R.id.nextExerciseBtn)   // opens the set's weight/reps log
        Thread.sleep(750); AppRun.click(detail, R.id.nextExerciseBtn)   // saves it and moves on
        AppRun.click(detail, R.id.pause)
        AppRun.click(detail, R.id.btnMarkComplete)
        val day = dayWise("wo_strength_a")!!
        assertEquals(true, day.get("is_complete"))
        assertTrue(AppRun.texts(detail).containsAll(listOf("Summary", "How was your workout?")))
        assertTrue(day.data.toString(), (day.get("log") as Map<*, *>).keys.any { it.toString().contains("ex_goblet_squat") })
    }

    @Test fun markDoneStoresTheWorkoutOnTheDay() {
        val detail = openFromHome("Full Body Strength A")
        val t0 = Timestamp.now().seconds
        AppRun.click(detail, R.id.ivMarkComplete)
        AppRun.click(detail, R.id.btn_workout_save)
        val day = dayWise("wo_strength_a")!!
        assertEquals(true, day.get("is_complete"))
        assertTrue((day.get("date") as Timestamp).seconds >= t0)
        assertTrue(AppRun.texts(detail).contains("Restart"))
    }

    @Test fun markDoneNeedsBothHeartRateBounds() {
        val detail = openFromHome("Full Body Strength A")
        val before = dayWise("wo_strength_a")?.data
        AppRun.click(detail, R.id.ivMarkComplete)
        detail.findViewById<View>(R.id.layout_min_hr).findViewById<android.widget.EditText>(R.id.tvKeyValue).setText("90")
        AppRun.click(detail, R.id.btn_workout_save)
        assertEquals(detail.getString(R.string.no_min_hr), ShadowToast.getTextOfLatestToast())
        assertEquals(before, dayWise("wo_strength_a")?.data)
    }

    @Test fun cardioTimerRuns() {
        val detail = openFromHome("Steady State Run")
        start(detail)
        assertTrue((detail as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.any { it is com.seltafen.fitness.ui.workout.LiveCardioFragment })
    }

    @Test fun settingsChangeTheWorkoutPreferences() {
        val detail = openFromHome("Full Body Strength A")
        start(detail)
        AppRun.click(detail, R.id.ivEdit)
        val prefs = org.koin.core.context.KoinContextHandler.get().get<com.seltafen.repository.prefs.AppPreference>()
        val before = prefs.getAutoScrollEnabled() ?: true
        detail.findViewById<View>(R.id.switchAutoJump).performClick()   // a switch toggles on click (it has no click listener)
        AppRun.settle(1)
        assertEquals(!before, prefs.getAutoScrollEnabled())
    }
}
