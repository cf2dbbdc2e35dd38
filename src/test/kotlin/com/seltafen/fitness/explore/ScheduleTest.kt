/*
 * Tests scheduling from Explore detail screens under Robolectric, and the program picker that a
 * client with nothing scheduled sees at launch. openItem goes from Home to the Explore tab, then a
 * sub-tab and an item, and returns the activity that item starts. schedule taps the detail's
 * action and then the date dialog's confirm. Results are checked in the backend's request log and
 * in the wom and mlm maps of the plan document. Tests that need a different starting state edit
 * the store before anything launches.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FieldValue
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.live.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Scheduling a workout program, a meal program, a meal plan, and the pick-a-program prompt. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    @Before fun backend() {
        AppRun.startBackend()
        Screens.freshPopup()
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
    }
    @After fun stop() = AppRun.stop()

    /**
     * Reads the plan document afresh on every call, so it reflects writes made after the test
     * began.
     */
    private fun plan() = Backend.store.document("plans/plan_ava").get().result

    /** Explore tab (the given tab of it), then the item reading [title]: the detail screen it opens. */
    private fun openItem(tab: String, title: String): Activity {
        val home = AppRun.launch()
        home.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.launcher_explore
        AppRun.settle()
        AppRun.clickText(home, tab)
        AppRun.clickText(home, title)
        return AppRun.follow(home)
    }

    /** The detail screen's schedule button (its text link when a program is already on the plan), then the date dialog's confirm button. */
    private fun schedule(detail: Activity) {
        // Uses btnPurchase when it is visible and falls back to the tvAction text link otherwise.
        Screens.clickFirst(detail, if (detail.findViewById<View>(R.id.btnPurchase).isShown) R.id.btnPurchase else R.id.tvAction)
        // The date dialog's confirm button carries the same btnPurchase id, so it is looked up
        // inside the dialog.
        Screens.clickDialogId(detail, R.id.btnPurchase)
    }

    @Test fun scheduleWorkoutProgram() {
        val detail = openItem("Workouts", "Couch to 5K")
        assertEquals(ProgramScheduleDetailsActivity::class.java, detail.javaClass)
        schedule(detail)
        assertTrue(Backend.log.toString(), Backend.log.contains("POST /rpc/scheduleProgram -> 200"))
        // The scheduled program appears as a key in the plan's wom map.
        assertTrue(plan().get("wom").toString(), (plan().get("wom") as Map<*, *>).containsKey("sch_run_5k"))
    }

    @Test fun scheduleMealProgram() {
        val detail = openItem("Nutrition", "Lean Week")
        assertEquals(MealScheduleDetailsActivity::class.java, detail.javaClass)
        schedule(detail)
        assertTrue(plan().get("mlm").toString(), (plan().get("mlm") as Map<*, *>).containsKey("mls_lean_week"))
    }

    /** A food with an empty list of alternatives is shown itself. */
    @Test fun scheduleMealPlan() {
        val meal = Backend.store.document("companies/demotrainer/meals/ml_balanced")
        @Suppress("UNCHECKED_CAST") val groups = meal.get().result.get("groups") as List<Map<String, Any?>>
        // Keeps every field of each group and food item and only sets alternatives to an empty
        // list. This must happen before openItem so the screen loads the changed meal.
        meal.update("groups", groups.map { g -> g + ("food_items" to (g["food_items"] as List<Map<String, Any?>>).map { it + ("alternatives" to emptyList<Any>()) }) })
        val detail = openItem("Nutrition", "Balanced 1800")
        assertEquals(MealPlanDetailsActivity::class.java, detail.javaClass)
        // The RecyclerView binds only the rows on screen, so scrolling 800 pixels brings the food
        // row into view before its text is read.
        detail.findViewById<RecyclerView>(R.id.rv).scrollBy(0, 800); AppRun.settle(1)
        assertTrue(AppRun.texts(detail).toString(), "Chicken and Rice Bowl" in AppRun.texts(detail))
        schedule(detail)
        assertTrue(Backend.log.toString(), Backend.log.contains("POST /rpc/scheduleMealPlan -> 200"))
    }

    @Test fun clientWithoutActivePlanCannotSchedule() {
        Backend.store.document("user_profiles/up_ava").update("current_plan_status", "inactive")
        val detail = openItem("Workouts", "Couch to 5K")
        assertEquals(ProgramScheduleDetailsActivity::class.java, detail.javaClass)
        // Records the log length so that the check below scans only the requests made after the
        // tap.
        val requests = Backend.log.size
        Screens.clickFirst(detail, if (detail.findViewById<View>(R.id.btnPurchase).isShown) R.id.btnPurchase else R.id.tvAction)
        // Without an active plan, the tap must not add the date dialog fragment.
        assertTrue(Screens.dialogTexts(detail).toString(), (detail as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .none { it is com.seltafen.fitness.explore.dialog.ProgramDateDialogFragment })
        assertFalse(Backend.log.toString(), Backend.log.drop(requests).any { it.startsWith("POST /rpc/scheduleProgram") })
        assertFalse((plan().get("wom") as Map<*, *>).containsKey("sch_run_5k"))
    }

    @Test fun clientWithoutProgramIsAskedToPickOne() {
        // FieldValue.delete removes both program maps and the assigned_till field before launch,
        // so start-up takes the client to the picker.
        Backend.store.document("plans/plan_ava").update(mapOf("wom" to FieldValue.delete(), "mlm" to FieldValue.delete()))
        Backend.store.document("user_profiles/up_ava").update("assigned_till", FieldValue.delete())
        val picker = AppRun.launch()
        assertEquals(ExploreSelectProgramActivity::class.java, picker.javaClass)
        assertTrue(AppRun.texts(picker).toString(), AppRun.texts(picker).containsAll(listOf("Strength Starter", "Couch to 5K")))
        AppRun.clickText(picker, "Couch to 5K")
        assertEquals(ProgramScheduleDetailsActivity::class.java, AppRun.follow(picker).javaClass)
    }
}
