package com.seltafen.fitness.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.EditText
import android.widget.Spinner
import backend.Backend
import com.google.firebase.firestore.FieldValue
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.checkin.models.ProfileQuestionnaireItemCell
import com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire.ProfileQuestionnaireItemDelegate
import com.seltafen.fitness.ui.userprofile.UserProfileFragment
import com.seltafen.fitness.ui.userprofile.connectedapp.ConnectedAppFragment
import com.seltafen.fitness.ui.userprofile.editProfile.ProfileImagePreviewFragment
import com.seltafen.fitness.upload.UploadService
import com.google.firebase.storage.FirebaseStorage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Base64

/** Profile answers, name and photo, unit system, measurement targets, the coach's pages: Ava's profile tab. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() { System.clearProperty(DEVICE_SPINNER); AppRun.stop() }

    private fun avaDoc() = Backend.store.document("user_profiles/up_ava").get().result

    private fun myProfile(): Activity = ProfileRun.avaProfileTab().also { ProfileRun.clickRow(it, "My profile") }

    @Test fun myProfileShowsTheAnswers() {
        val texts = ProfileRun.allTexts(myProfile())
        listOf("Ava Stone", "What is your main goal?", "Get stronger", "How experienced are you?", "Beginner",
            "How motivated are you?", "Not answered").forEach { assertTrue("$it in $texts", it in texts) }
    }

    /** Her plan becomes one assigned but not yet activated, with no start date: the tab shows it pending activation. */
    @Test fun planWithoutStartDateIsPendingActivation() {
        val home = ProfileRun.avaProfileTab()
        Backend.store.document("plans/plan_ava").update(mapOf("startDate" to FieldValue.delete(), "plan_state" to "inactive"))
        AppRun.settle()
        assertTrue(AppRun.texts(home).toString(), "Pending activation" in AppRun.texts(home))
    }

    @Test fun unitSystemChoiceIsStored() {
        val home = ProfileRun.avaProfileTab()
        ProfileRun.clickRow(home, "Unit system")
        val spinner = ProfileRun.find(home.window.decorView) { it is Spinner && it.isShown } as Spinner
        val labels = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        spinner.setSelection(labels.indexOf("Imperial (US)"))
        AppRun.settle()
        assertEquals("imperial_us", avaDoc().get("unit_system"))
        home.onBackPressed(); AppRun.settle()
        home.findViewById<RecyclerView>(R.id.rvUserDetails).scrollToPosition(0) // back, the list is as it was left: scrolled down
        ProfileRun.clickRow(home, "My profile")
        assertTrue(AppRun.texts(home).toString(), "5'6\"" in AppRun.texts(home)) // 168 cm
    }

    /** About Demo Trainer -> Privacy Policy: the coach's page opens with its text. */
    @Test fun coachPrivacyPageShowsItsText() {
        val home = ProfileRun.avaProfileTab()
        ProfileRun.clickRow(home, "About Demo Trainer")
        ProfileRun.clickRow(home, "Privacy Policy")
        val page = AppRun.follow(home)
        val data = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadData.data
        assertEquals("<p>Demo Trainer keeps your data private.</p>", String(Base64.getMimeDecoder().decode(data)))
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

    /** My profile -> edit (pencil): a photo picked from the gallery is sent from its preview and uploaded, the new name saved. */
    @Test fun editProfileSavesNameAndPhoto() {
        // spinners report a selection after layout, with its view, as on a device (Robolectric's default reports it at once, with none)
        System.setProperty(DEVICE_SPINNER, "true")
        val home = sendPhoto()
        val name = ProfileRun.find(home.window.decorView) { it is EditText && it.isShown && it.text.toString() == "Ava Stone" } as? EditText ?: error("no name field in ${AppRun.texts(home)}")
        ProfileRun.type(name, "Ava Jones")
        ProfileRun.shown(home, R.id.button).performClick(); AppRun.settle()
        assertEquals("Ava Jones", avaDoc().get("profile.name"))
        val image = avaDoc().get("profile.image") as String
        val stored = File(AppRun.app.cacheDir, "stored.jpg")
        FirebaseStorage.getInstance().getReference("user_profiles/up_ava/profile/original/$image").getFile(stored)
        AppRun.settle(1)
        assertTrue(stored.length() > 0)
    }

    /** The edit screen tells when the profile has been updated with the sent photo. */
    @Test fun savedPhotoIsReported() {
        System.setProperty(DEVICE_SPINNER, "true")
        sendPhoto()
        assertEquals(AppRun.app.getString(R.string.toast_update_successful), ShadowToast.getTextOfLatestToast())
    }

    /** My profile -> edit (pencil): a photo is picked from the gallery, sent from its preview and handed to the upload. */
    private fun sendPhoto(): Activity {
        val home = myProfile()
        ProfileRun.shown(home, R.id.iv_end).performClick(); AppRun.settle()
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ProfileRun.shown(home, R.id.clEditButton).performClick(); AppRun.settle()
        val gallery = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.action)
        val picked = File(AppRun.app.cacheDir, "me.jpg").apply { outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        AppRun.settle()
        assertTrue((home as FragmentActivity).supportFragmentManager.fragments.any { it is ProfileImagePreviewFragment })
        ProfileRun.shown(home, R.id.ivSend).performClick(); AppRun.settle()
        // the upload queue hands the photo to UploadService, which puts it into Storage
        generateSequence { shadowOf(AppRun.app).nextStartedService }
            .forEach { Robolectric.buildService(UploadService::class.java, it).create().startCommand(0, 1) }
        AppRun.settle()
        return home
    }

    /** An emptied name is marked and left out of the save (the stored name stays); the other fields are saved as shown (the gender too). */
    @Test fun emptiedNameIsNotSaved() {
        System.setProperty(DEVICE_SPINNER, "true")
        val home = myProfile()
        ProfileRun.shown(home, R.id.iv_end).performClick(); AppRun.settle()
        (ProfileRun.find(home.window.decorView) { it is EditText && it.isShown && it.text.toString() == "Ava Stone" } as EditText).setText("")
        ProfileRun.type(ProfileRun.find(home.window.decorView) { it is EditText && it.isShown && it.text.toString() == "168" } as EditText, "170")
        ProfileRun.shown(home, R.id.button).performClick(); AppRun.settle()
        assertEquals("Ava Stone", avaDoc().get("profile.name"))
        assertEquals(170, (avaDoc().get("profile.height") as Number).toInt())
        assertEquals("Female", avaDoc().get("profile.gender"))
    }

    /** A recycled answer row bound to a question without an answer list does not keep the earlier question's answer. */
    @Test fun rowWithoutAnswerListDropsTheRecycledAnswer() {
        val context = ContextThemeWrapper(AppRun.app, R.style.AppTheme)
        val row = LayoutInflater.from(context).inflate(R.layout.profile_questionnaire_item, FrameLayout(context), false)
        val holder = ProfileQuestionnaireItemDelegate(null, false).ProfileQuestionnaireItemViewHolder(row, null)
        holder.bind(ProfileQuestionnaireItemCell("What is your main goal?", listOf("Get stronger"), questionType = "", questionIndex = 0))
        holder.bind(ProfileQuestionnaireItemCell("How motivated are you?", null, questionType = "", questionIndex = 1))
        assertEquals("", row.findViewById<TextView>(R.id.tvAnswer).text.toString())
    }

    /** Leaving the profile tab for Home ends the profile screen's event subscription with it; back on the tab, the new one subscribes. */
    @Test fun leftProfileTabStopsReceivingEvents() {
        val home = ProfileRun.avaProfileTab()
        val profile = (home as FragmentActivity).supportFragmentManager.fragments.first { it is UserProfileFragment }
        AppRun.click(home, R.id.launcher_home)
        assertFalse(EventBus.getDefault().isRegistered(profile))
        AppRun.click(home, R.id.launcher_profile)
        assertTrue(EventBus.getDefault().isRegistered(home.supportFragmentManager.fragments.first { it is UserProfileFragment }))
    }

    /** Connected apps, then back: the closed screen no longer receives events. */
    @Test fun closedConnectedAppsStopsReceivingEvents() {
        val home = ProfileRun.avaProfileTab()
        ProfileRun.clickRow(home, "Connected apps")
        val apps = (home as FragmentActivity).supportFragmentManager.fragments.first { it is ConnectedAppFragment }
        home.onBackPressed(); AppRun.settle()
        assertFalse(EventBus.getDefault().isRegistered(apps))
    }

    private companion object { const val DEVICE_SPINNER = "robolectric.useRealSpinnerSelection" }
}
