package com.seltafen.fitness.home

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import backend.Backend
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.calendar.CalendarDayColors
import com.seltafen.fitness.modules.home.calendar.FitnessCalendarView
import com.seltafen.fitness.modules.home.calendar.adapter.PagerAdapter
import com.seltafen.fitness.ui.checkin.view.CheckInDetailFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.home.WorkoutListActivity
import com.seltafen.fitness.ui.home.cardView.HomePagerFragment
import com.seltafen.fitness.ui.userprofile.UserProfileFragment
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home: the signed-in client's day of the plan, its workout list, links the app handles. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    private fun ava(): HomeActivity {
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        return AppRun.launch() as HomeActivity
    }

    private fun content(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.fl_content)

    /** The shown view with [id] (the pager also holds the next day's page). */
    private fun shown(root: View, id: Int): View? {
        if (!root.isShown) return null
        if (root.id == id) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) shown(root.getChildAt(i), id)?.let { return it }
        return null
    }

    /** Today's page of Ava's plan (calendar header, workout and meal plan cards); the bottom tabs switch pages. */
    @Test fun todayShowsThePlanDay() {
        val home = ava()
        val texts = AppRun.texts(home)
        assertTrue(content(home) is HomePagerFragment)
        assertTrue(texts.toString(), "Week 1 • Day 1" in texts)
        assertTrue(texts.toString(), "Full Body Strength A" in texts)
        assertFalse(texts.toString(), "Plan completed" in texts)
        AppRun.click(home, R.id.launcher_profile)
        assertTrue(content(home) is UserProfileFragment)
    }

    /** The calendar icon opens the plan's calendar; picking tomorrow moves home to that day. */
    @Test fun calendarPickMovesHomeToTheDay() {
        val home = ava()
        AppRun.click(home, R.id.ivCalendar)
        val tomorrow = SimpleDateFormat("dd").format(Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time)
        AppRun.clickText(home, tomorrow)
        val texts = AppRun.texts(home)
        assertTrue(texts.toString(), "Week 1 • Day 2" in texts && "Steady State Run" in texts)
    }

    /** Leaving the day page lets its calendar go: the event bus no longer holds it for day clicks. */
    @Test fun calendarLeavesTheEventBusWithItsPage() {
        val home = ava()
        val calendar = home.findViewById<FitnessCalendarView>(R.id.calendar_view)
        assertTrue(EventBus.getDefault().isRegistered(calendar))
        AppRun.click(home, R.id.launcher_profile)
        assertFalse(EventBus.getDefault().isRegistered(calendar))
    }

    /** A plan of 10 days: the calendar's second page keeps days 8 to 10's dots, and the days past the plan show none. */
    @Test fun calendarPartialLastWeekKeepsItsDots() {
        val done = CalendarDayColors.COMPLETED.ordinal
        val none = CalendarDayColors.NO_WORKOUT.ordinal
        val pager = PagerAdapter(Date(), 10, List(10) { done }, ava().supportFragmentManager)
        assertEquals(listOf(done, done, done, none, none, none, none), pager.getData(1).dotList)
    }

    /** Rule: once the plan's end date has passed, home shows the completed plan instead of the day. */
    @Test fun planPastItsEndShowsPlanCompleted() {
        val yesterday = SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        Backend.store.document("user_profiles/up_ava").update("endDate", yesterday)
        val texts = AppRun.texts(ava())
        assertTrue(texts.toString(), "Plan completed" in texts)
        assertFalse("Full Body Strength A" in texts)
    }

    /** The workout card's other option opens the day's workout list; picking one opens its detail. */
    @Test fun workoutListShowsTheDaysWorkouts() {
        val home = ava()
        assertTrue(shown(home.window.decorView, R.id.option2Card)!!.performClick())
        val list = AppRun.follow(home)
        assertEquals(WorkoutListActivity::class.java, list.javaClass)
        val texts = AppRun.texts(list)
        assertTrue(texts.toString(), "Full Body Strength A" in texts && "Steady State Run" in texts)
        AppRun.clickText(list, "Steady State Run")
        val detail = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(WorkoutDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("wo_cardio_run", detail.getStringExtra("workoutId"))
    }

    /** Links the app handles: notification settings, and adding a check-in (the check-in page when one may be added). */
    @Test fun deepLinksOpenTheirPages() {
        val home = ava()
        home.navigateToDeepLink("https://demo.app-domain.example/app/enable-push-notification")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(AppRun.app).nextStartedActivity.action)
        home.navigateToDeepLink("https://demo.app-domain.example/app/checkin")
        AppRun.settle()
        assertTrue(content(home) is CheckInDetailFragment)
    }
}
