package com.seltafen.fitness.workout

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.chat.Dialogs
import com.seltafen.fitness.checkin.PictureCamera
import com.seltafen.fitness.explore.ExploreSearchActivity
import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.SaveTracksCell
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseRepsEditCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutUserRepCell
import com.seltafen.fitness.ui.progress.camera.CameraActivity
import com.seltafen.fitness.ui.workout.ASExerciseFragment
import com.seltafen.fitness.ui.workout.LiveWorkoutFragment
import com.seltafen.fitness.ui.workout.RepWeightEditFragment
import com.seltafen.fitness.ui.workout.SingleVideoFragment
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.UserRepsEditAdapter
import com.seltafen.fitness.ui.workout.socialshare.SocialShareActivity
import com.seltafen.repository.prefs.AppPreference
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Workouts: Ava's plan day 1 opened from the home card; the single-video workout from explore search. */
@RunWith(RobolectricTestRunner::class)
class WorkoutTest {
    @Before fun backend() {
        AppRun.startBackend()
        // The host plays no media: every sound the screens load (the end-of-exercise beep) is known to it, 1 s long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Workouts an earlier test did (the seed has none done): gone, as for a fresh run of the seed.
        Backend.store.collection("user_profiles/up_ava/daywise").get().result.documents
            .filter { it.id.contains(":workout:") || it.id.contains(":cardio:") }.forEach { it.reference.delete() }
        Backend.store.document("plans/plan_ava/aggregate/workout").delete()
        // The workout screens drop the day's shared working copy when they close; an earlier test's screens stay open,
        // and take up a fresh copy of their workout's record when it goes: dropped once they have.
        AppRun.settle(1)
        com.seltafen.repository.core.WorkoutDayWiseRepository.localCopy = null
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

    /** The guided workout from its start to its summary: the first set logged, then paused and marked complete. */
    private fun finishGuided(detail: Activity) {
        start(detail)
        Thread.sleep(750); AppRun.click(detail, R.id.nextExerciseBtn)   // opens the set's weight/reps log
        Thread.sleep(750); AppRun.click(detail, R.id.nextExerciseBtn)   // saves it and moves on
        AppRun.click(detail, R.id.pause)
        AppRun.click(detail, R.id.btnMarkComplete)
    }

    /** Marks the workout done by hand (its mark-complete screen, saved as it is). */
    private fun markDone(detail: Activity) {
        AppRun.click(detail, R.id.ivMarkComplete)
        AppRun.click(detail, R.id.btn_workout_save)
    }

    /**
     * Home's Explore tab, its search, then the workout reading [title]: the workout detail screen it opens, set up here
     * so that the test can end the screen's life as the host does after it finishes.
     */
    private fun openFromExplore(title: String): ActivityController<WorkoutDetailActivity> {
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        val home = AppRun.launch()
        home.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.launcher_explore
        AppRun.settle()
        AppRun.click(home, R.id.ivSearch)
        val search = AppRun.follow(home)
        assertEquals(ExploreSearchActivity::class.java, search.javaClass)
        AppRun.clickText(search, title)
        val next = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(WorkoutDetailActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(WorkoutDetailActivity::class.java, next).setup().also { AppRun.show(it.get()) }
    }

    private fun dayWise(workoutId: String): DocumentSnapshot? =
        Backend.store.collection("user_profiles/up_ava/daywise").get().result.documents
            .firstOrNull { it.id.contains(":$workoutId:") }

    @Test fun detailOpensFromHomeCard() {
        val detail = openFromHome("Full Body Strength A")
        val texts = AppRun.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("Full Body Strength A", "Squat, push and pull with a core finisher.", "medium")))
    }

    /** An exercise of the workout that cannot be loaded is reported on the detail screen. */
    @Test fun detailReportsAnExerciseThatCannotBeLoaded() {
        Backend.store.document("companies/demotrainer/exercises/ex_plank").delete()
        openFromHome("Full Body Strength A")
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), ShadowToast.getTextOfLatestToast().orEmpty().contains("ex_plank"))
    }

    @Test fun guidedWorkoutLogsSetsOnTheDay() {
        val detail = openFromHome("Full Body Strength A")
        finishGuided(detail)
        val day = dayWise("wo_strength_a")!!
        assertEquals(true, day.get("is_complete"))
        assertTrue(AppRun.texts(detail).containsAll(listOf("Summary", "How was your workout?")))
        assertTrue(day.data.toString(), (day.get("log") as Map<*, *>).keys.any { it.toString().contains("ex_goblet_squat") })
    }

    @Test fun markDoneStoresTheWorkoutOnTheDay() {
        val detail = openFromHome("Full Body Strength A")
        val t0 = Timestamp.now().seconds
        markDone(detail)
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

    /**
     * The steady-state run counts down from its 30 minutes after the countdown and its elapsed time up; pausing stops
     * both, and the day stays open until the run is finished, which stores the time run.
     */
    @Test fun cardioTimerRuns() {
        val detail = openFromHome("Steady State Run")
        start(detail)
        AppRun.settle(20)
        val live = fragments(detail).filterIsInstance<com.seltafen.fitness.ui.workout.LiveCardioFragment>().single()
        val page = live.childFragmentManager.fragments.filterIsInstance<com.seltafen.fitness.ui.workout.CardioTimerFragment>().single().requireView()
        val left = page.findViewById<TextView>(R.id.tvTimer).text.toString()
        assertTrue(left, left.matches(Regex("29:[34]\\d")))
        // The elapsed time counts up beside the pause button: the seconds run since the countdown ended.
        val elapsed = detail.findViewById<TextView>(R.id.chronometer).text.toString()
        val seconds = elapsed.split(":").let { (m, s) -> m.toInt() * 60 + s.toInt() }
        assertTrue(elapsed, seconds in 15..25)
        page.findViewById<View>(R.id.liisPause).performClick()
        AppRun.settle()
        assertEquals(left, page.findViewById<TextView>(R.id.tvTimer).text.toString())
        assertEquals(elapsed, detail.findViewById<TextView>(R.id.chronometer).text.toString())
        assertTrue(dayWise("wo_cardio_run")?.get("is_complete") != true)
        // Finished from the paused screen: the summary and the stored day show the time run.
        AppRun.click(detail, R.id.btnMarkComplete)
        assertEquals(elapsed, detail.findViewById<TextView>(R.id.tvDurationValue).text.toString())
        AppRun.click(detail, R.id.ivJustRight)
        AppRun.click(detail, R.id.tv_done)
        assertEquals(seconds.toLong(), (dayWise("wo_cardio_run")!!.get("duration") as Number).toLong())
    }

    /** The session settings of a guided workout; each switch shown writes its preference, the close icon resumes. */
    @Test fun settingsChangeTheWorkoutPreferences() {
        val detail = openFromHome("Full Body Strength A")
        start(detail)
        AppRun.click(detail, R.id.ivEdit)
        val prefs = org.koin.core.context.KoinContextHandler.get().get<AppPreference>()
        val settings = mapOf<Int, () -> Boolean?>(
            R.id.switchAutoJump to { prefs.getAutoScrollEnabled() }, R.id.switchMuteVideo to { prefs.getVideoMute() }, R.id.switchShowVideo to { prefs.getShowVideo() },
            R.id.switchLog to { prefs.getLogRepWeight() }, R.id.switchSpeechAssistance to { prefs.getTtsEnabled() },
            R.id.switchExerciseDing to { prefs.getExerciseDing() })
        settings.forEach { (id, stored) ->
            val switch = detail.findViewById<SwitchCompat>(id)
            assertTrue(detail.resources.getResourceName(id), switch.isShown)
            val before = switch.isChecked
            switch.performClick()   // a switch toggles on click (it has no click listener)
            AppRun.settle(1)
            assertEquals(detail.resources.getResourceName(id), !before, stored())
        }
        AppRun.click(detail, R.id.ivClose)
        assertTrue(fragments(detail).none { it is com.seltafen.fitness.ui.workout.workoutsettings.WorkoutSettingFragment })
    }

    private fun fragments(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments

    /** The texts shown in the window of [root] (a dialog's decor view, say). */
    private fun textsIn(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return texts
    }

    /** Scrolls [list] to its first row whose cell matches [cell] (the list's own scroll) and returns that row. */
    private fun row(list: RecyclerView, cell: (Any?) -> Boolean): View {
        val items = (list.adapter as ListDelegationAdapter<*>).items as List<*>
        val index = items.indexOfFirst(cell)
        check(index >= 0) { "no such row in $items" }
        list.scrollToPosition(index)
        AppRun.settle(1)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** The done workout's stats row, then its "reps & weights" tab: the detail list it leaves. */
    private fun repsAndWeightsTab(detail: Activity): RecyclerView {
        val list = detail.findViewById<RecyclerView>(R.id.rvWorkoutDetail)
        row(list) { it is com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutStatsCell }
            .findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        AppRun.settle()
        return list
    }

    /** Once the workout is done, its reps & weights tab opens the set log of an exercise; the sets saved go to the day. */
    @Test fun repsAndWeightsLogStoresTheSets() {
        val detail = openFromHome("Full Body Strength A")
        markDone(detail)
        val list = repsAndWeightsTab(detail)
        row(list) { it is WorkoutUserRepCell && it.name == "Goblet Squat" }.findViewById<TextView>(R.id.addBtn).performClick()
        AppRun.settle()
        val edit = fragments(detail).filterIsInstance<RepWeightEditFragment>().single().requireView()
        assertEquals("Goblet Squat", edit.findViewById<TextView>(R.id.tvExerciseName).text.toString())
        val sets = edit.findViewById<RecyclerView>(R.id.recyclerView)
        sets.findViewHolderForAdapterPosition(0)!!.itemView.apply {
            assertEquals("10", findViewById<EditText>(R.id.tvRepValue).text.toString())   // the planned set
            findViewById<EditText>(R.id.tvRepValue).setText("12")
            findViewById<EditText>(R.id.tvWeightValue).setText("20")
        }
        row(sets) { it is SaveTracksCell }.findViewById<View>(R.id.btnSaveTracks).performClick()
        AppRun.settle()
        @Suppress("UNCHECKED_CAST")
        val log = (dayWise("wo_strength_a")!!.get("log") as Map<String, List<Map<String, Any?>>>)
            .entries.single { it.key.contains("ex_goblet_squat") }.value
        assertEquals(listOf(12L, 10L, 8L), log.map { (it["value"] as Number).toLong() })
        assertEquals(listOf(20.0, 16.0, 18.0), log.map { (it["weight"] as Number).toDouble() })
        val history = Backend.store.document("user_profiles/up_ava/app_info/exercises").get().result
        assertEquals(12L, ((history.get("ex_goblet_squat:reps_w_weight") as Map<*, *>)["sets"] as List<Map<*, *>>)[0]["value"])
        assertTrue(fragments(detail).none { it is RepWeightEditFragment })
        val shown = textsIn(row(list) { it is WorkoutUserRepCell && it.name == "Goblet Squat" })
        assertTrue(shown.toString(), shown.containsAll(listOf("Set 1", "12", "20")))
    }

    /** Rule: a set added to the log starts at the default 10 reps and is stored after the planned ones. */
    @Test fun repsAndWeightsAddedSetIsStored() {
        val detail = openFromHome("Full Body Strength A")
        markDone(detail)
        row(repsAndWeightsTab(detail)) { it is WorkoutUserRepCell && it.name == "Push-up" }.findViewById<View>(R.id.addBtn).performClick()
        AppRun.settle()
        val sets = fragments(detail).filterIsInstance<RepWeightEditFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        row(sets) { it is com.seltafen.fitness.ui.workout.ExerciseRepsAddNewCell }.findViewById<View>(R.id.tvAddSet).performClick()
        AppRun.settle()
        row(sets) { it is SaveTracksCell }.findViewById<View>(R.id.btnSaveTracks).performClick()
        AppRun.settle()
        @Suppress("UNCHECKED_CAST")
        val log = (dayWise("wo_strength_a")!!.get("log") as Map<String, List<Map<String, Any?>>>)
            .entries.single { it.key.contains("ex_pushup") }.value
        assertEquals(listOf(12L, 12L, 10L, 10L), log.map { (it["value"] as Number).toLong() })
        assertEquals(0.0, (log[0]["weight"] as Number).toDouble(), 0.0)   // a reps exercise carries no weight
    }

    @Test fun repsEditAddSetRowReportsToTheListener() {
        var added = 0
        val adapter = UserRepsEditAdapter(emptyList(), object : UserRepsEditAdapter.EditRepsInteractionListener {
            override fun onCellDeleted(cell: ExerciseRepsEditCell) {}
            override fun onCellAdded() { added++ }
            override fun onCellRepCountChanged(newCount: Double, cell: ExerciseRepsEditCell) {}
            override fun onCellWeightCountChanged(newCount: String, cell: ExerciseRepsEditCell) {}
        })
        adapter.updateList(emptyList())
        val holder = adapter.createViewHolder(FrameLayout(AppRun.app), adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        holder.itemView.findViewById<View>(R.id.tvAddSet).performClick()
        assertEquals(1, added)
    }

    /** An exercise row of the workout opens its info (picture, description, muscles, steps). */
    @Test fun exerciseInfoOpensFromTheWorkoutsExerciseRow() {
        val detail = openFromHome("Full Body Strength A")
        row(detail.findViewById(R.id.rvWorkoutDetail)) { it is WorkoutDetailCardExerciseCell && it.name == "Goblet Squat" }.performClick()
        AppRun.settle()
        val info = fragments(detail).filterIsInstance<ExerciseDetailFragment>().single().requireView()
        val shown = textsIn(info)
        assertTrue(shown.toString(), shown.containsAll(listOf("Goblet Squat",
            "Hold a dumbbell at the chest, sit back and down, drive up through the heels.")))
        AppRun.click(detail, R.id.exitButton)
        assertTrue(fragments(detail).none { it is ExerciseDetailFragment })
        row(detail.findViewById(R.id.rvWorkoutDetail)) { it is WorkoutDetailCardExerciseCell && it.name == "Plank" }.performClick()   // no media
        AppRun.settle()
        val plank = textsIn(fragments(detail).filterIsInstance<ExerciseDetailFragment>().single().requireView())
        assertTrue(plank.toString(), plank.containsAll(listOf("Plank", "Forearms on the floor, hold the body straight.", "Muscle groups")))
    }

    /** During the guided workout, the exercise's info sheet, its set's note sheet and its log history sheet (Ava's last goblet squats). */
    @Test fun exerciseInfoAndLogHistorySheetsDuringTheWorkout() {
        // The coach's note on the first group of the day's workout (its set detail sheet shows it).
        val note = "Keep the dumbbell close to the chest."
        listOf("plans/plan_ava/weeks/w1" to "data.d1.copy.wo_strength_a.groups", "companies/demotrainer/workouts/wo_strength_a" to "groups").forEach { (path, field) ->
            val doc = Backend.store.document(path)
            @Suppress("UNCHECKED_CAST")
            val groups = (doc.get().result.get(field) as List<Map<String, Any?>>).mapIndexed { i, g -> if (i == 0) g + ("notes" to note) else g }
            doc.update(field, groups)
        }
        val detail = openFromHome("Full Body Strength A")
        start(detail)
        val live = fragments(detail).filterIsInstance<LiveWorkoutFragment>().single()
        val page = live.childFragmentManager.fragments.filterIsInstance<ASExerciseFragment>()
            .first { it.isResumed }.requireView()
        assertEquals("Goblet Squat", page.findViewById<TextView>(R.id.exerciseName).text.toString())
        page.findViewById<View>(R.id.ivInfo).performClick()
        AppRun.settle()
        val infoSheet = ShadowDialog.getLatestDialog()
        val info = textsIn(infoSheet.window!!.decorView)
        assertTrue(info.toString(), info.contains("Hold a dumbbell at the chest, sit back and down, drive up through the heels."))
        infoSheet.dismiss()
        AppRun.settle(1)
        page.findViewById<View>(R.id.ivNote).apply { assertTrue(isShown) }.performClick()
        AppRun.settle(1)
        val setSheet = ShadowDialog.getLatestDialog()
        val set = textsIn(setSheet.window!!.decorView)
        assertTrue(set.toString(), set.contains(note) && set.any { it.endsWith(" 1") })
        setSheet.dismiss()
        AppRun.settle(1)
        listOf(R.id.logHistoryBtn, R.id.logHistoryMainBtn).map { page.findViewById<View>(it) }.single { it.isShown }.performClick()
        AppRun.settle()
        val history = textsIn(ShadowDialog.getLatestDialog().window!!.decorView)
        val lastWeek = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() - 7 * 86400_000L))
        assertTrue(history.toString(), history.containsAll(listOf("Goblet Squat", lastWeek, "1.", "2.", "3.")))
        assertTrue(history.toString(), history.any { it.startsWith("8") && it.contains("16") })
    }

    /** From the summary of a finished workout, "share a story" takes a photo and sends the composed picture. */
    @Config(shadows = [PictureCamera::class])
    @Test fun shareWorkoutSendsTheStoryPicture() {
        val detail = openFromHome("Full Body Strength A")
        finishGuided(detail)
        AppRun.click(detail, R.id.btn_share_a_story)
        val started = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(SocialShareActivity::class.java.name, started.component!!.className)
        PictureCamera.install()
        PhoneMediaStore.install()
        val share = AppRun.open(SocialShareActivity::class.java, started)
        val request = shadowOf(share).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, request.intent.component!!.className)
        val camera = AppRun.open(CameraActivity::class.java, request.intent)
        AppRun.settle()
        AppRun.click(camera, R.id.btnCapture)
        AppRun.click(camera, R.id.btnDoneCentre)
        shadowOf(share).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        AppRun.settle()
        assertTrue(AppRun.texts(share).toString(), AppRun.texts(share).contains("Full Body Strength A"))
        while (shadowOf(AppRun.app).nextStartedActivity != null) Unit   // the screens started so far
        AppRun.click(share, R.id.btn_share)   // the plain share (the story button goes to the story app)
        val sent = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        val send = sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val picture = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(AppRun.app.contentResolver.openInputStream(picture)!!.use { it.readBytes().isNotEmpty() })
        val clip = (AppRun.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith("https://"))
    }

    /**
     * The single-video workout (explore search) starts its video: the host's player config gives the file played.
     * Quit goes back to the workout's detail screen, and a finished workout's screen ends, each without a throw from
     * the player released with the video.
     */
    @Test fun singleVideoWorkoutPlaysTheHostsFile() {
        val screen = openFromExplore("Morning Yoga Flow")
        val detail = screen.get()
        start(detail)
        val video = fragments(detail).filterIsInstance<SingleVideoFragment>().single()
        assertTrue(Backend.log.toString(), Backend.log.contains("GET /video/760001/config -> 200"))
        val player = video.requireView().findViewById<PlayerView>(R.id.playerView).player!!
        assertEquals("https://video-cdn.coachapp.example/760001/720p.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        AppRun.click(detail, R.id.ivClose)
        AppRun.click(detail, R.id.btnQuitWorkout)
        Dialogs.click(detail, "Yes")
        assertTrue(fragments(detail).none { it is SingleVideoFragment })
        assertTrue(detail.findViewById<View>(R.id.button).isShown)
        // Started again (the wearable prompt shows on the first start only) and finished: the screen finishes, then is
        // destroyed as the host does after finish().
        AppRun.click(detail, R.id.button)
        AppRun.click(detail, R.id.ivClose)
        AppRun.click(detail, R.id.btnMarkComplete)
        AppRun.click(detail, R.id.ivJustRight)
        AppRun.click(detail, R.id.tv_done)
        assertTrue(detail.isFinishing)
        screen.pause().stop().destroy()
    }

    /** Rule: a video the host doesn't serve (404) leaves the player without a file. */
    @Test fun singleVideoUnknownToTheHostPlaysNothing() {
        Backend.store.document("companies/demotrainer/workouts/wo_yoga_flow").update("media", listOf(mapOf("type" to "vimeo", "url" to "https://vimeo.com/760099")))
        val detail = openFromExplore("Morning Yoga Flow").get()
        start(detail)
        val video = fragments(detail).filterIsInstance<SingleVideoFragment>().single()
        assertTrue(Backend.log.toString(), Backend.log.contains("GET /video/760099/config -> 404"))
        assertEquals(null, video.requireView().findViewById<PlayerView>(R.id.playerView).player?.currentMediaItem)
        assertTrue(video.requireView().findViewById<View>(R.id.tvVideoError).isShown)   // the host's 404 is shown as an error
    }
}
