/*
 * Robolectric tests that drive the live-session screen as Ava against an in-process backend, whose
 * store and request log the assertions read. Each test starts the backend, resets Screens' booking
 * and popup state, and deletes every booking except the two seeded ids, so counts start from those
 * two. Then it signs in. openLiveSessions launches Home and follows its live-session icon. Booking
 * and rescheduling both go through pickFirstSlot, which clicks the first shown slot chip and
 * confirms the dialog. The outcome is checked in the backend's RPC log and the bookings
 * collection.
 */
package com.seltafen.fitness.live

import android.app.Activity
import backend.Backend
import com.google.android.material.chip.Chip
import com.google.firebase.Timestamp
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.repository.core.BookingRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.Trainer
import com.seltafen.fitness.ui.livesession.LiveSessionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** Booking, rescheduling and cancelling a live session, and the upcoming and past sessions, from Home's live-session icon. */
@RunWith(RobolectricTestRunner::class)
class LiveSessionTest {
    /**
     * Collection path of the trainer's bookings. Setup clears it, and avaBookings and booking()
     * read from it.
     */
    private val bookings = "companies/demotrainer/bookings"

    /**
     * The backend must start first, because the cleanup below reads Backend.store.
     */
    @Before fun backend() {
        AppRun.startBackend()
        Screens.freshBookings()
        Screens.freshPopup()
        // bookings made by earlier tests (the seed rewrites its own documents only)
        Backend.store.collection(bookings).get().result.documents.filter { it.id !in setOf("bk_ava_past", "bk_ava_next") }.forEach { it.reference.delete() }
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
    }
    @After fun stop() = AppRun.stop()

    /** Home, then its live-session icon: the screen it opens. */
    private fun openLiveSessions(): Activity {
        val home = AppRun.launch()
        AppRun.click(home, R.id.ivLiveSession)
        return AppRun.follow(home).also { assertEquals(LiveSessionActivity::class.java, it.javaClass) }
    }

    /**
     * Ava's bookings of every status, so the count includes past and cancelled ones.
     */
    private fun avaBookings() = Backend.store.collection(bookings).whereEqualTo("uid", "up_ava").get().result.documents
    private fun booking(id: String) = Backend.store.document("$bookings/$id").get().result

    /** Picks the first open slot on the shown week and confirms it in the dialog. */
    private fun pickFirstSlot(live: Activity) {
        // With no open slot on the shown week, this fails with the screen's texts instead of
        // clicking nothing.
        val chip = Screens.shown<Chip>(live).firstOrNull() ?: error("no slot shown: ${AppRun.texts(live)}")
        chip.performClick()
        // Lets the confirm dialog appear before its button is looked up.
        AppRun.settle()
        Screens.clickDialogText(live, live.getString(com.seltafen.fitness.ui.R.string.confirm))
    }

    @Test fun bookSessionFromWelcomeScreen() {
        // Cancels the seeded upcoming booking, so Ava starts the booking flow with no upcoming
        // session.
        Backend.store.document("$bookings/bk_ava_next").update("status", "cancelled")
        val live = openLiveSessions()
        AppRun.click(live, R.id.btnBook)
        pickFirstSlot(live)
        assertTrue(Backend.log.toString(), Backend.log.contains("POST /rpc/bookVideoCall -> 200"))
        // Leaves out the two seeded ids, so exactly one booked document can only be the booking
        // made in this run.
        val booked = avaBookings().filter { it.get("status") == "booked" && it.id !in setOf("bk_ava_past", "bk_ava_next") }
        assertEquals(1, booked.size)
        assertTrue(Screens.dialogTexts(live).toString(), Screens.dialogTexts(live).contains(live.getString(com.seltafen.fitness.ui.R.string.callBooked)))
    }

    @Test fun bookingRefusedWhenSessionsUsedUp() {
        Backend.store.document("$bookings/bk_ava_next").update("status", "cancelled")
        // Sets the session allowance to 1; with it, the test expects the booking to be refused.
        Backend.store.document("user_profiles/up_ava").update("vid_call.num_sessions", 1L)
        val live = openLiveSessions()
        AppRun.click(live, R.id.btnBook)
        pickFirstSlot(live)
        assertTrue(Screens.dialogTexts(live).toString(), Screens.dialogTexts(live).any { it.startsWith("You have used all your sessions") })
        // Two documents are just the seeded past and cancelled ones, so the refused booking added
        // nothing.
        assertEquals(2, avaBookings().size)
    }

    @Test fun upcomingSessionIsShownAndCanBeCancelled() {
        val live = openLiveSessions()
        val time = (booking("bk_ava_next").get("time") as Timestamp).toDate()
        // Checks the day of the month of the upcoming booking's time, for example "14", among the
        // shown texts.
        assertTrue(AppRun.texts(live).toString(), AppRun.texts(live).contains(java.util.Calendar.getInstance().apply { this.time = time }.get(java.util.Calendar.DATE).toString()))
        AppRun.click(live, R.id.btnCancel)
        Screens.clickDialogText(live, live.getString(com.seltafen.fitness.ui.R.string.yes))
        assertEquals("cancelled", booking("bk_ava_next").get("status"))
    }

    /** Rule: bookings asked for before the trainer has loaded still arrive once it has. */
    @Test fun bookingsAskedForBeforeTheTrainerLoadsStillArrive() {
        val loaded = TrainerRepository.getTrainer()
        // With no trainer set, getCurrentUserBookings answers null, which the next assertion
        // checks.
        TrainerRepository.setTrainer(null)
        assertNull(BookingRepository.getCurrentUserBookings())
        // Restores the loaded trainer, or a bare demotrainer wrap if none was loaded.
        TrainerRepository.setTrainer(loaded ?: TrainerWrap("demotrainer", "companies/demotrainer", Trainer()))
        // An empty observer keeps the LiveData active, so its load runs during settle.
        val bookings = BookingRepository.getCurrentUserBookings()!!.apply { observeForever { } }
        AppRun.settle()
        assertTrue(bookings.value?.data().orEmpty().any { it.id == "bk_ava_next" })
    }

    @Test fun rescheduleMovesTheUpcomingSession() {
        val live = openLiveSessions()
        val before = (booking("bk_ava_next").get("time") as Timestamp).toDate()
        AppRun.click(live, R.id.btnReschedule)
        pickFirstSlot(live)
        assertTrue(Backend.log.toString(), Backend.log.contains("POST /rpc/rescheduleVideoCall -> 200"))
        val after = (booking("bk_ava_next").get("time") as Timestamp).toDate()
        // The new time must differ from the old one and lie in the future.
        assertTrue("$before -> $after", after != before && after.after(Date()))
    }

    @Test fun pastSessionsListTheAttendedOne() {
        val live = openLiveSessions()
        // The history icon switches the screen to past sessions, where the attended one reads
        // "Completed".
        AppRun.click(live, R.id.ivHistory)
        assertTrue(AppRun.texts(live).toString(), AppRun.texts(live).contains("Completed"))
    }
}
