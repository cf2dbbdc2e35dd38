/*
 * Drives the chat screens end to end under Robolectric: the backend starts before every test, and
 * most tests then sign in the seeded user, launch Home and tap through to the coach chat, a group
 * room or the feedback channels. Results are judged by the shown texts and by the documents in
 * Backend.store, with Dialogs reading popups that sit in their own windows. The photo test also
 * runs the upload itself: it collects every service the program asked to start, drives
 * UploadService with each intent, then reads the file back from Firebase Storage. The last two
 * tests build chat cells and the audio recorder helper directly, with no screen.
 */
package com.seltafen.fitness.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import android.webkit.MimeTypeMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.chat.legacy.local.MediaData
import com.seltafen.fitness.modules.chat.legacy.local.cells.BaseMessage
import com.seltafen.fitness.modules.chat.legacy.local.cells.ReceiverImageCell
import com.seltafen.fitness.modules.chat.legacy.local.cells.SenderImageCell
import com.seltafen.fitness.modules.chat.legacy.utils.AudioRecorderUtils
import com.seltafen.fitness.ui.chat.ImagePreviewPagedFragment
import com.seltafen.fitness.upload.UploadService
import com.google.firebase.storage.FirebaseStorage
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Chat with the coach, group chats and feedback channels, as Ava from Home. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Runs before every test and pairs with stop after it, so each test works against a backend
     * started for it.
     */
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    /**
     * Signing in before launch means the launched activity starts as profile up_ava, whose uid is
     * uid_ava.
     */
    private fun home(): Activity {
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        return AppRun.launch()
    }

    private fun openChat(): Activity = home().also { AppRun.click(it, R.id.launcher_chat) }

    /**
     * Takes get()'s result at once without waiting, and returns every document under the path.
     */
    private fun docs(path: String) = Backend.store.collection(path).get().result.documents

    /** Long-presses the chat row showing [text]. */
    private fun longPress(activity: Activity, text: String) {
        val found = ArrayList<View>()
        activity.findViewById<RecyclerView>(R.id.rvChat).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText matches any view whose text contains the string, ignoring case, so an
        // exact match is picked out here; the cast assumes each match is a TextView.
        var row = found.firstOrNull { (it as TextView).text.toString() == text } ?: error("no row reads \"$text\"")
        // The text view itself may not take long clicks, so the loop climbs to the first
        // long-clickable ancestor, stopping at the root.
        while (!row.isLongClickable && row.parent is View) row = row.parent as View
        row.performLongClick()
        AppRun.settle()
    }

    @Test fun coachChatShowsHistoryAndSendsText() {
        val home = openChat()
        val shown = AppRun.texts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf("Welcome Ava! Message me here any time.", "Great work this week, keep it up!")))

        home.findViewById<EditText>(R.id.etMessage).setText("See you on Monday")
        AppRun.click(home, R.id.ivSend)

        // single fails on zero or several matches, so this also proves the text was written
        // exactly once; the author is the auth uid, not the profile id.
        val sent = docs("user_profiles/up_ava/messages").single { it.get("body") == "See you on Monday" }
        assertEquals("uid_ava", sent.get("authorId"))
        assertEquals("text", sent.get("type"))
        assertTrue(AppRun.texts(home).contains("See you on Monday"))
    }

    @Test fun blankMessageIsNotSent() {
        val home = openChat()
        home.findViewById<EditText>(R.id.etMessage).setText("   ")
        home.findViewById<View>(R.id.ivSend).performClick()
        AppRun.settle()
        // Three is the number of documents in the collection with nothing sent, so a write of the
        // blank text would make it four.
        assertEquals(3, docs("user_profiles/up_ava/messages").size)
    }

    @Test fun photoFromGalleryIsPreviewedSentAndUploaded() {
        val home = openChat()
        // Grants both the older storage permissions and the newer media ones, so the picker opens
        // whichever the running SDK asks for.
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // Robolectric's MimeTypeMap knows no extensions by default, so without this mapping the
        // picked .png file would have no type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        AppRun.click(home, R.id.ivAttachment)
        AppRun.clickText(home, "Photo from gallery")
        // The gallery pick is started for a result; keeping the request lets its intent be
        // answered below.
        val pick = shadowOf(home).nextStartedActivityForResult
        // Writes a real 40x30 PNG into the cache, so the returned file Uri points at readable
        // image bytes.
        val photo = File(AppRun.app.cacheDir, "squat.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        AppRun.settle()
        val preview = (home as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ImagePreviewPagedFragment>().single()
        preview.requireView().findViewById<View>(R.id.ivSend).performClick()
        AppRun.settle(8)

        val sent = docs("user_profiles/up_ava/messages").single { it.get("type") == "image" }
        assertEquals("uid_ava", sent.get("authorId"))
        // The identifier becomes the file name under the chats/original folder of the profile in
        // Storage.
        val identifier = (sent.get("media") as Map<*, *>)["identifier"].toString()
        assertTrue(identifier.isNotBlank())
        // the message's pending write starts the upload; the system starts UploadService, which puts the file into Storage
        val services = generateSequence { shadowOf(AppRun.app).nextStartedService }.toList()
        assertTrue(services.isNotEmpty())
        // Each intent is handed to a service built by Robolectric, created and then given one
        // start command with flags 0 and start id 1.
        services.forEach { Robolectric.buildService(UploadService::class.java, it).create().startCommand(0, 1) }
        AppRun.settle()
        val stored = File(AppRun.app.cacheDir, "stored.png")
        // getFile completes asynchronously; the settle that follows lets the download finish
        // before the file length is read.
        FirebaseStorage.getInstance().getReference("user_profiles/up_ava/chats/original/$identifier").getFile(stored)
        AppRun.settle(1)
        assertTrue(stored.length() > 0)
    }

    @Test fun directChatMessagesHaveNoReport() {
        val home = openChat()
        longPress(home, "Great work this week, keep it up!")
        // Passes when no dialog was ever shown or the latest one is closed, and nothing may be
        // written to reports.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        assertTrue(docs("reports").isEmpty())
    }

    @Test fun groupChatOpensFromRoomsAndReportsAMessage() {
        val home = openChat()
        AppRun.click(home, R.id.clGroups)
        // clGroups opens a room chooser in a dialog window, which AppRun.texts does not reach, so
        // Dialogs reads it.
        assertTrue(Dialogs.texts(home).toString(), Dialogs.texts(home).containsAll(listOf("Direct message", "Strength Club")))
        Dialogs.click(home, "Strength Club")
        val shown = AppRun.texts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf("Hit a new deadlift record today!", "Ben Carter")))

        longPress(home, "Hit a new deadlift record today!")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.settle()
        // The report document id joins the group id and the message id with a colon; its count
        // reads back as a Long.
        val report = Backend.store.document("reports/grp_strength:gm_2").get().result
        assertEquals("group_chat", report.get("type"))
        assertEquals(1L, report.get("count"))
    }

    @Test fun groupDetailsShowFromTheHeader() {
        val home = openChat()
        AppRun.click(home, R.id.clGroups)
        Dialogs.click(home, "Strength Club")
        AppRun.click(home, R.id.groupNameTv)
        assertTrue(Dialogs.texts(home).toString(), Dialogs.texts(home).contains("Clients of the strength plans share their progress here."))
    }

    @Test fun feedbackChannelOpensItsLink() {
        val home = home()
        AppRun.click(home, R.id.launcher_profile)
        // clickRow scrolls the profile list until the row is laid out, then taps it.
        Dialogs.clickRow(home, "Give feedback")
        assertTrue(Dialogs.texts(home).toString(), Dialogs.texts(home).containsAll(listOf("Email the coach", "Feedback form")))
        Dialogs.click(home, "Feedback form")
        val opened: Intent = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://coachapp.example/feedback", opened.dataString)
        // Choosing a channel must also close the channel dialog, leaving no dialog texts.
        assertTrue(Dialogs.texts(home).isEmpty())
    }

    @Test fun imageCellsKeepTheMediasStoragePath() {
        val message = BaseMessage(body = "photo", type = "image", media = MediaData(identifier = "a.jpg", base_path = "groups/g1"))
        // Both cell kinds must carry the media's base_path over unchanged from the message.
        assertEquals("groups/g1", ReceiverImageCell(message, "r1", 1f).media.base_path)
        assertEquals("groups/g1", SenderImageCell(message, 0, "r1", 1f).media.base_path)
    }

    @Test fun recorderThatCannotStartIsReportedAsNotRecording() {
        // A recorder whose start throws; startAudioRecording, reached as an extension through
        // with, must return false rather than let the exception escape.
        val busy = object : MediaRecorder() { override fun start(): Unit = throw IllegalStateException("microphone busy") }
        assertFalse(with(AudioRecorderUtils) { busy.startAudioRecording() })
    }
}
