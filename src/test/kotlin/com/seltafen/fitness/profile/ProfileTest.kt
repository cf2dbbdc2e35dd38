package com.seltafen.fitness.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.Spinner
import backend.Backend
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.fragment.app.FragmentActivity
import com.seltafen.fitness.ui.userprofile.editProfile.ProfileImagePreviewFragment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J14 profile answers, J16 unit system, J17 measurement targets: Ava's profile tab. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    private fun avaDoc() = Backend.store.document("user_profiles/up_ava").get().result

    private fun myProfile(): Activity = ProfileRun.avaProfileTab().also { ProfileRun.clickRow(it, "My profile") }

    @Test fun myProfileShowsTheAnswers() {
        val texts = ProfileRun.allTexts(myProfile())
        listOf("Ava Stone", "What is your main goal?", "Get stronger", "How experienced are you?", "Beginner",
            "How motivated are you?", "Not answered").forEach { assertTrue("$it in $texts", it in texts) }
    }

    @Test fun unitSystemChoiceIsStored() {
        val home = ProfileRun.avaProfileTab()
        ProfileRun.clickRow(home, "Unit system")
        val spinner = ProfileRun.find(home.window.decorView) { it is Spinner && it.isShown } as Spinner
        val labels = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        spinner.setSelection(labels.indexOf("Imperial (US)"))
        AppRun.settle()
        assertEquals("imperial_us", avaDoc().get("unit_system"))
    }

    @Test fun measurementTargetIsSaved() {
        val home = ProfileRun.avaProfileTab()
        ProfileRun.clickRow(home, "Measurement goals")
        val fields = mutableListOf<EditText>()
        ProfileRun.find(home.window.decorView) { if (it is EditText && it.isShown) fields += it; false }
        fields.first().setText("58")
        AppRun.click(home, R.id.btnSave)
        assertEquals(58.0, (avaDoc().get("measurements.weight.target") as Number).toDouble(), 0.01)
    }
}
