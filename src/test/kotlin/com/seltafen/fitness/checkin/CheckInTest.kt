/*
 * Tests the check-in flow reached from the Progress tab of Home: history, adding a check-in
 * through the camera and questionnaire screens, comparing, sharing and editing. Each step is
 * judged by the fragment in fl_content, the shown texts, toasts and the stored documents read
 * through ProgressRun. Adding a check-in needs an order: PictureCamera.install, the camera
 * activity built by hand from Home's started request with its result handed back, then the
 * questionnaire answered the same way, then the weight typed and Save pressed. Uploads run by
 * driving UploadService with each started service intent, and the photos are then read back from
 * Firebase Storage.
 */
package com.seltafen.fitness.checkin

import android.content.Intent
import android.net.Uri
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.checkin.ProgressRun.checkInsOn
import com.seltafen.fitness.checkin.ProgressRun.clickShown
import com.seltafen.fitness.checkin.ProgressRun.day
import com.seltafen.fitness.checkin.ProgressRun.screen
import com.seltafen.fitness.questionaire.QuestionnaireActivity
import com.seltafen.fitness.ui.checkin.view.AddCheckInFragment
import com.seltafen.fitness.ui.checkin.view.CheckInDetailFragment
import com.seltafen.fitness.ui.checkin.view.CheckInPagerFragment
import com.seltafen.fitness.ui.checkin.view.CheckInShareFragment
import com.seltafen.fitness.ui.checkin.view.ComparisonFragment
import com.seltafen.fitness.ui.checkin.view.EditCheckInFragment
import com.seltafen.fitness.ui.checkin.view.SelectCheckInFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.camera.CameraActivity
import com.seltafen.fitness.ui.progress.comparison.ComparisonDetailFragment
import com.seltafen.fitness.upload.UploadService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Ava's check-ins (seed-checkin.json), reached from the Progress tab of Home. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PictureCamera::class], qualifiers = "h1000dp")
class CheckInTest {
    /**
     * The store outlives a test, so a check-in another test saved today would make
     * checkInsOn(day(0)).single() fail; every check-in but the two seeded ones is deleted first.
     */
    @Before fun backend() { AppRun.startBackend(); ProgressRun.forgetAddedCheckIns() }
    @After fun stop() = AppRun.stop()

    @Test fun historyListsPastCheckInsAndOpensTheirPhotos() {
        val home = ProgressRun.open()
        // Opens the history; the seeded check-ins are dated 7 and 14 days before today, so the
        // expected dates are computed rather than fixed.
        AppRun.click(home, R.id.tv_check_in_action)
        assertTrue(screen(home) is CheckInDetailFragment)
        val texts = AppRun.texts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf(day(-7, "EEE, dd MMM yyyy"), day(-14, "EEE, dd MMM yyyy"), "Check in now")))
        // clickShown taps the first shown photo, and the photo pager must open.
        clickShown(home, R.id.iv_progress)
        assertTrue(screen(home) is CheckInPagerFragment)
    }

    @Test fun addCheckInStoresPhotosMeasurementsAndAnswers() {
        val checkIn = saveCheckIn()
        // Dotted paths read nested fields: the weight is stored as the typed number, and the
        // energy answer as a one-item list.
        assertEquals(64.5, checkIn.get("measurements.weight"))
        assertEquals(listOf("Good"), checkIn.get("answers.energy"))
        // as? String and orEmpty turn a missing or non-text image_data into a blank string, so any
        // missing photo fails the check.
        assertTrue(listOf("front", "side", "back").all { (checkIn.get("photos.$it.image_data") as? String).orEmpty().isNotBlank() })
        val stored = uploadQueued(checkIn)
        assertTrue(stored.all { it.length() > 0 })
        // Saving also adds an entry for today, keyed yyyyMMdd under data, to the plan's check-in
        // aggregate.
        assertTrue(ProgressRun.doc("plans/plan_ava/aggregate/checkins").contains("data.${day(0)}"))
    }

    /** Photos still queued when no one is signed in (a new process, as App's start hands them on) are uploaded too. */
    @Test fun queuedPhotosUploadWithNoOneSignedIn() {
        // Signing out after the save and before the upload runs checks that queued photos still
        // reach Storage; only the front file is checked.
        val checkIn = saveCheckIn()
        FirebaseAuth.getInstance().signOut()
        assertTrue(uploadQueued(checkIn).first().length() > 0)
    }

    /** A check-in added from the Progress tab with the energy answer "Good" and weight 64.5, as stored. */
    private fun saveCheckIn() = ProgressRun.open().let { home ->
        openAddCheckIn(home)
        // The mandatory energy answer must be given before Save, and the weight goes into the
        // first shown value field.
        answer(home, "Good")
        ProgressRun.type(home, 0, "64.5")
        clickShown(home, R.id.btn_save)
        // single fails if Save wrote nothing or wrote more than one check-in for today.
        checkInsOn(day(0)).single()
    }

    /** The upload queue hands each photo to UploadService, which puts it into Storage; the front, side and back files read back from there. */
    private fun uploadQueued(checkIn: DocumentSnapshot): List<File> {
        // Drains every started service intent and runs each one through a freshly built
        // UploadService.
        generateSequence { shadowOf(AppRun.app).nextStartedService }
            .forEach { Robolectric.buildService(UploadService::class.java, it).create().startCommand(0, 1) }
        AppRun.settle()
        // The stored identifier ends in .jpg; with an identifier of "abc.jpg" the front photo is
        // read from front_abc.jpg.
        val id = (checkIn.get("photos.identifier") as String).removeSuffix(".jpg")
        return listOf("front", "side", "back").map { key ->
            File(AppRun.app.cacheDir, key).also { FirebaseStorage.getInstance().getReference("user_profiles/up_ava/checkins/original/${key}_$id.jpg").getFile(it) }
        }.also { AppRun.settle(1) }
    }

    @Test fun addCheckInWithoutTheMandatoryAnswerIsRefused() {
        val home = ProgressRun.open()
        openAddCheckIn(home)
        ProgressRun.type(home, 0, "64.5")
        clickShown(home, R.id.btn_save)
        // The refusal toast text comes from the ui module's own R class, and no check-in may be
        // stored for today.
        assertEquals(AppRun.app.getString(com.seltafen.fitness.ui.R.string.question_mandatory), ShadowToast.getTextOfLatestToast())
        assertTrue(checkInsOn(day(0)).isEmpty())
    }

    @Test fun comparePhotosShowsBothCheckInsTheirDetailAndDatePicker() {
        val home = ProgressRun.open()
        AppRun.click(home, R.id.cv_image_comparison)
        assertTrue(screen(home) is ComparisonFragment)
        // The comparison shows the check-in from 14 days ago, weighing 66, beside the one from 7
        // days ago, weighing 65.2.
        assertTrue(AppRun.texts(home).containsAll(listOf(day(-14, "dd MMM yyyy"), day(-7, "dd MMM yyyy"), "66", "65.2")))
        AppRun.clickText(home, "Weight")
        assertTrue(screen(home) is ComparisonDetailFragment)
        assertTrue(AppRun.texts(home).containsAll(listOf("65.2 kg", "66 kg")))
        // Back returns from the weight detail to the comparison, whose left side then opens the
        // check-in picker.
        home.onBackPressed()
        AppRun.settle()
        AppRun.click(home, R.id.left_container)
        assertTrue(screen(home) is SelectCheckInFragment)
    }

    @Test fun shareCheckInSendsTheComposedPicture() {
        val home = ProgressRun.open()
        AppRun.click(home, R.id.cv_share_progress)
        assertTrue(screen(home) is CheckInShareFragment)
        clickShown(home, R.id.btn_share)
        // Share must start ACTION_SEND with the composed picture as EXTRA_STREAM; reading that Uri
        // through the content resolver proves the picture has bytes.
        val sent = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        val picture = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(AppRun.app.contentResolver.openInputStream(picture)!!.use { it.readBytes().isNotEmpty() })
    }

    @Test fun editLatestCheckInStoresTheChangedMeasurement() {
        val home = openEditCheckIn()
        ProgressRun.type(home, 0, "64.8")
        clickShown(home, R.id.btn_save)
        // ci_ava_2 is the check-in from 7 days ago; the new weight must reach both its document
        // and the measurements aggregate under that day's yyyyMMdd key.
        assertEquals(64.8, ProgressRun.doc("user_profiles/up_ava/checkins/ci_ava_2").get("measurements.weight"))
        assertEquals(64.8, ProgressRun.doc("plans/plan_ava/aggregate/measurements").get("${day(-7)}.weight"))
    }

    @Test fun editCheckInWithoutTheMandatoryWeightIsRefused() {
        val home = openEditCheckIn()
        // An empty weight is refused: the toast prefixes the field name, the edit screen stays
        // open and the stored 65.2 is unchanged.
        ProgressRun.type(home, 0, "")
        clickShown(home, R.id.btn_save)
        assertEquals("Weight ${AppRun.app.getString(R.string.field_mandatory)}", ShadowToast.getTextOfLatestToast())
        assertTrue(screen(home) is EditCheckInFragment)
        assertEquals(65.2, ProgressRun.doc("user_profiles/up_ava/checkins/ci_ava_2").get("measurements.weight"))
    }

    @Test fun editCheckInOffersItsSavedAnswersAsChosenOptions() {
        // Reads the edit screen's question cells from its viewModel: cell 0 must have exactly the
        // saved "Good" selected, and cell 1's options must be just "Slept better".
        val questions = (screen(openEditCheckIn()) as EditCheckInFragment).viewModel
        assertEquals(listOf("Good"), questions.getQuestionCell(0)!!.options!!.filter { it.isSelected == true }.map { it.option })
        assertEquals(listOf("Slept better"), questions.getQuestionCell(1)!!.options!!.map { it.option })
    }

    /** History of the Progress tab, then the edit icon of the newest check-in (the only one that can be edited). */
    private fun openEditCheckIn(): HomeActivity {
        val home = ProgressRun.open()
        AppRun.click(home, R.id.tv_check_in_action)
        // Taps the first shown edit icon in the history.
        clickShown(home, R.id.edit_checkin_iv)
        assertTrue(screen(home) is EditCheckInFragment)
        return home
    }

    /** The Progress tab's "Check in now" card opens the camera; it takes front, side and back, and the add screen opens with them. */
    private fun openAddCheckIn(home: HomeActivity) {
        // Must run before the card is tapped, so the phone reports a camera and the camera
        // permissions are already granted.
        PictureCamera.install()
        AppRun.click(home, R.id.cv_check_in)
        val request = shadowOf(home).nextStartedActivityForResult
        // The camera was requested for a result; AppRun.open builds CameraActivity from that
        // request's intent.
        val camera = AppRun.open(CameraActivity::class.java, request.intent)
        AppRun.settle()
        // Two capture-and-next rounds and a final capture give three shots, front, side and back,
        // before Done.
        repeat(2) { AppRun.click(camera, R.id.btnCapture); AppRun.click(camera, R.id.ivNext) }
        AppRun.click(camera, R.id.btnCapture)
        AppRun.click(camera, R.id.btnDoneCentre)
        // The camera's result code and intent are handed back to Home, which must then show the
        // add screen.
        shadowOf(home).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        AppRun.settle()
        assertTrue(screen(home) is AddCheckInFragment)
    }

    /** Opens the first check-in question (energy), picks [option] in the questionnaire screen and hands the answer back. */
    private fun answer(home: HomeActivity, option: String) {
        AppRun.clickText(home, "Answer now")
        val request = shadowOf(home).nextStartedActivityForResult
        // The questionnaire is built the same way from Home's request, and its result goes back to
        // Home after Next.
        val screen = AppRun.open(QuestionnaireActivity::class.java, request.intent)
        AppRun.settle()
        AppRun.clickText(screen, option)
        AppRun.click(screen, R.id.btnNext)
        shadowOf(home).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        AppRun.settle()
    }
}
