/*
 * Tests joining a booked live session from the live-session screen. Setup resets bookings and
 * popup state, signs Ava in and grants camera and microphone permission. It also registers one
 * front-facing, full-level camera in Robolectric's camera manager. The join test moves the booking
 * to one minute ahead and checks three things: the room token call, the clientTs field written to
 * the booking, and Ava's own block on the call screen. The other test keeps the seeded time and
 * expects no visible Join button.
 */
package com.seltafen.fitness.live

import android.Manifest
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import backend.Backend
import com.google.firebase.Timestamp
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.livesession.VideoCallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.util.Date

/** Joining a booked session when it is about to start (a phone with a front camera, camera and microphone allowed). */
@RunWith(RobolectricTestRunner::class)
class VideoCallTest {
    /**
     * The seeded upcoming booking that both tests read.
     */
    private val booking = "companies/demotrainer/bookings/bk_ava_next"

    @Before fun backend() {
        AppRun.startBackend()
        Screens.freshBookings()
        Screens.freshPopup()
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        // Adds the camera under id "1" to the shadow camera manager.
        shadowOf(AppRun.app.getSystemService(CameraManager::class.java)).addCamera("1", camera)
    }
    @After fun stop() = AppRun.stop()

    @Test fun joinSessionAboutToStart() {
        // Moves the session to one minute from now, so it counts as about to start.
        Backend.store.document(booking).update("time", Timestamp(Date(System.currentTimeMillis() + 60_000)))
        val home = AppRun.launch()
        AppRun.click(home, R.id.ivLiveSession)
        val live = AppRun.follow(home)
        AppRun.click(live, R.id.btnJoinSession)
        val call = AppRun.follow(live)
        assertEquals(VideoCallActivity::class.java, call.javaClass)
        assertTrue(Backend.log.toString(), Backend.log.contains("POST /rpc/videoCallRoomToken -> 200"))
        // Joining writes a clientTs field on the booking document.
        assertNotNull(Backend.store.document(booking).get().result.get("clientTs"))
        // Ava's own camera block, connecting: no video room service is reachable from here (stubs/com/twilio/video/Video.java)
        assertTrue(AppRun.texts(call).toString(), AppRun.texts(call).contains("Ava Stone"))
    }

    @Test fun sessionNotYetOpenCannotBeJoined() {
        val home = AppRun.launch()
        AppRun.click(home, R.id.ivLiveSession)
        val live = AppRun.follow(home)
        // Passes both when the button is absent (null) and when it exists but isn't shown.
        assertTrue(live.findViewById<android.view.View>(R.id.btnJoinSession)?.isShown != true)
    }
}
