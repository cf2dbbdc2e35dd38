/*
 * Runs the onboarding questionnaire end to end for a signed-in client whose profile has not
 * finished it, then checks what the backend stores. Every test signs in, launches the app and
 * expects OnBoardingActivity. The steps are answered one screen at a time, by typing or picking an
 * option and pressing Next, so they must come in the order the questionnaire asks them. The
 * body-fat calculator is a sheet opened from the step after weight; two helpers open it and press
 * its own Calculate button. A last test opens the goal screen directly.
 */
package com.seltafen.fitness.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.model.CameraResponse
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.GetStartedGoalActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.fragments.BodyFatCalculatorFragment
import com.seltafen.fitness.ui.progress.camera.CameraActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The onboarding questionnaire (company questionnaire of seed-profile.json) as Finn, a signed-in
 * client who has not done it, its body-fat calculator, the goal screen.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    private fun start(): Activity {
        ProfileRun.signIn("finn@example.com", "finn-pass-1", "up_finn")
        // The launch check fails the test early if the seeded profile already counts as onboarded.
        return AppRun.launch().also { assertEquals(OnBoardingActivity::class.java, it.javaClass) }
    }

    private fun next(a: Activity) = AppRun.click(a, R.id.btnNext)
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun finnDoc() = Backend.store.document("user_profiles/up_finn").get().result

    /** Name, gender, goal and experience answered: the screen shows the weight question. */
    private fun firstSteps(a: Activity) {
        type(a, R.id.etSingleLine, "Finn Hale"); next(a)
        AppRun.clickText(a, "Male"); next(a)
        type(a, R.id.etFree, "Run a 10k"); next(a)
        AppRun.clickText(a, "Intermediate"); next(a)
        assertTrue(AppRun.texts(a).contains("What do you weigh today?"))
    }

    @Test fun questionnaireSavesAnswersPhotoCheckInAndOpensHome() {
        val a = start()
        firstSteps(a)
        // Weight comes first, then the body-fat percentage on the next step. The 18 shows up again
        // in the stored check-in below.
        ProfileRun.type(a.findViewById(R.id.etUserInput), "80"); next(a)
        ProfileRun.type(a.findViewById(R.id.etUserInput), "18"); next(a)
        next(a) // motivation scale as set
        // Photos: the front photo comes back from the camera screen as its result
        AppRun.clickText(a, "Add front photo")
        // Tapping the photo button must start the camera screen for a result. The test answers
        // that result itself, passing the path of a small JPEG written just before.
        val camera = shadowOf(a).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        val photo = File(AppRun.app.filesDir, "front.jpg").apply { outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bundle().apply { putParcelable("cameraResponse", CameraResponse("ob1", frontFilePath = photo.path)) }))
        AppRun.settle(1)
        next(a)

        val doc = finnDoc()
        assertEquals("Finn Hale", doc.get("profile.name"))
        assertEquals("Male", doc.get("profile.gender"))
        assertEquals(80.0, (doc.get("profile.weight") as Number).toDouble(), 0.01)
        assertEquals(true, doc.get("onboarding_complete"))
        // Answers are stored as lists keyed by question, so even a single free-text answer
        // compares as a one-element list.
        @Suppress("UNCHECKED_CAST") val answers = doc.get("onboarding_response") as Map<String, List<Any>>
        assertEquals(listOf("Run a 10k"), answers["goal"])
        assertEquals(listOf("Intermediate"), answers["experience"])
        val checkIns = Backend.store.collection("user_profiles/up_finn/checkins").get().result.documents
        assertEquals(1, checkIns.size)
        assertTrue(checkIns[0].data.toString(), checkIns[0].data.toString().contains("18"))
        // Drains every started activity, not just the latest, so Home only has to be among the
        // activities started.
        val started = generateSequence { shadowOf(AppRun.app).nextStartedActivity }.mapNotNull { it.component?.className }.toList()
        assertTrue(started.toString(), HomeActivity::class.java.name in started)
    }

    @Test fun blankNameIsRefused() {
        val a = start()
        // A name of only spaces counts as blank: the step shows the toast and stays on the name
        // question.
        type(a, R.id.etSingleLine, "   "); next(a)
        assertEquals(a.getString(R.string.please_enter_a_valid_name), ShadowToast.getTextOfLatestToast())
        assertTrue(AppRun.texts(a).contains("What should we call you?"))
    }

    @Test fun skipAllEndsOnboardingAsSkipped() {
        val a = start()
        type(a, R.id.etSingleLine, "Finn Hale"); next(a)
        // Skip all is pressed after the first answer. The profile is marked skipped rather than
        // complete, and Home is the next activity started.
        AppRun.click(a, R.id.tvSkipAll)
        assertEquals(true, finnDoc().get("onboarding_skipped"))
        assertEquals(HomeActivity::class.java.name, shadowOf(AppRun.app).nextStartedActivity.component!!.className)
    }

    private fun openCalculator(a: Activity): BodyFatCalculatorFragment {
        firstSteps(a)
        ProfileRun.type(a.findViewById(R.id.etUserInput), "80"); next(a)
        AppRun.click(a, R.id.btn_calculate)
        // The single() call fails the test unless exactly one calculator sheet is attached.
        return (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<BodyFatCalculatorFragment>().single()
    }

    private fun calculate(sheet: BodyFatCalculatorFragment) {
        // Matches the sheet's button by the label from R.string.calculate, then settles so the
        // result can be applied.
        ProfileRun.find(sheet.requireView()) { it is Button && it.text == sheet.getString(R.string.calculate) }!!.performClick()
        AppRun.settle(1)
    }

    @Test fun bodyFatCalculatorFillsTheAnswer() {
        val a = start()
        val sheet = openCalculator(a)
        val fields = mutableListOf<EditText>()
        // The predicate always answers false, so the search never stops early and every EditText
        // in the sheet is collected in traversal order.
        ProfileRun.find(sheet.requireView()) { if (it is EditText) fields += it; false }
        // The zip pairs the values with the fields in that traversal order and stops at the
        // shorter list.
        listOf("180", "85", "38").zip(fields).forEach { (value, field) -> ProfileRun.type(field, value) } // height, waist, neck
        calculate(sheet)
        // Trace of the expected value: 85 - 38 = 47, log10 47 ≈ 1.672 and log10 180 ≈ 2.255, so
        // 1.0324 - 0.3190 + 0.3486 ≈ 1.0620. Then 495 / 1.0620 ≈ 466.1, and minus 450 gives about
        // 16.1. A valid calculation closes the sheet and fills the body-fat step with this value.
        assertFalse(sheet.isAdded)
        // U.S. Navy formula for a man: 495 / (1.0324 - 0.19077 log10(85 - 38) + 0.15456 log10(180)) - 450
        assertEquals(16.1, a.findViewById<EditText>(R.id.etUserInput).text.toString().toDouble(), 0.1)
    }

    @Test fun bodyFatCalculatorWantsEveryField() {
        val a = start()
        val sheet = openCalculator(a)
        calculate(sheet)
        // With every field empty the sheet stays open and the answer field is left blank.
        assertTrue(sheet.isAdded)
        assertEquals("", a.findViewById<EditText>(R.id.etUserInput).text.toString())
    }

    /** Nothing in the app opens the goal screen (GetStartedGoalActivity is marked obsolete); started as declared in the manifest, Next leads on to the questionnaire. */
    @Test fun goalScreenLeadsToTheQuestionnaire() {
        ProfileRun.signIn("finn@example.com", "finn-pass-1", "up_finn")
        // Opened directly with AppRun.open because no screen navigates here. AppRun.follow then
        // gives the activity that Next started.
        val goal = AppRun.open(GetStartedGoalActivity::class.java)
        AppRun.click(goal, R.id.btnNext)
        assertEquals(OnBoardingActivity::class.java, AppRun.follow(goal).javaClass)
    }
}
