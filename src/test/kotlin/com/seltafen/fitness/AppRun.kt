package com.seltafen.fitness

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.widget.TextView
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.seltafen.fitness.ui.onboarding.SplashActivity
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * Runs the program in its host, Robolectric: the backend stand-in on loopback, App started by
 * Robolectric, then the launcher activity and each screen it opens in turn.
 */
object AppRun {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * The seed's data written afresh for each run, and no one signed in. The host's clock runs only as [settle]
     * lets it: by default it moves on each animation frame, as a phone's does not, so a long animation (the cardio
     * ring's 30 minutes) would run every timer to its end at once.
     */
    fun startBackend(): String {
        // Pausing must come before anything starts, so no frame moves the clock ahead of settle.
        ShadowChoreographer.setPaused(true)
        val url = Backend.start()
        Backend.seed()
        // Every run begins signed out; signIn is the only way a test starts signed in.
        FirebaseAuth.getInstance().signOut()
        return url
    }

    /**
     * Leaves the app as its password sign-in does: the backend's custom token signed in to Auth,
     * and the preferences its sign-in writes (GettingStartedViewModel).
     */
    fun signIn(email: String, password: String, userUuid: String) {
        val body = JSONObject().put("cid", "demotrainer").put("email", email).put("password", password)
        val request = Request.Builder().url(Backend.start() + "api/login")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // A login answer without a token makes getString throw, so the test fails here.
        val token = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getString("token") }
        // isSuccessful is read at once, so the Auth task must already be complete when the call
        // returns.
        check(FirebaseAuth.getInstance().signInWithCustomToken(token).isSuccessful)
        // Mode 0 is MODE_PRIVATE; the file is named after the package, like the preferences the
        // app's sign-in writes.
        app.getSharedPreferences(app.packageName, 0).edit()
            .putBoolean("user_log_in", true)
            .putString("user_email", email)
            .putString("user_uuid", userUuid)
            .apply()
    }

    /** Starts the launcher (with [link] as its VIEW data when given) and follows the screens it opens. */
    fun launch(link: String? = null): Activity {
        val intent = if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Both the MAIN and the VIEW intent are made explicit, so SplashActivity gets either one
        // directly.
        intent.setClass(app, SplashActivity::class.java)
        return follow(open(SplashActivity::class.java, intent))
    }

    /** Sets up [type]'s activity for [intent] and brings it on screen ([show]). */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = show(Robolectric.buildActivity(type, intent).setup().get())

    /**
     * Tells the activity's window that it is shown, as a phone's window manager does when the activity comes on
     * screen: the host leaves every window hidden from the app, and what runs only while shown (a Chronometer's
     * ticks) would never run. An activity that finished as it started has no window on screen.
     */
    fun <T : Activity> show(activity: T): T = activity.also { (it.window.decorView.parent as? ViewRootImpl)?.let { root -> root.dispatchAppVisibility(true); shown += it } }

    /** The activities whose windows this run showed, taken off the screen when it ends ([stop]). */
    private val shown = mutableListOf<Activity>()

    /** Follows the activities started from [activity] (and from each one it opens), up to [steps] screens. */
    fun follow(activity: Activity, steps: Int = 8): Activity {
        var current = activity
        // steps caps the chain, so screens that keep starting one another stop after 8 opens
        // instead of looping.
        repeat(steps) {
            settle()
            // No further start means the chain has landed, and the last opened activity is
            // returned.
            val next = shadowOf(app).nextStartedActivity ?: return current
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            current = open(type, next)
        }
        return current
    }

    /** Clicks the view with [id] on the activity's screen, then lets the program run. */
    fun click(activity: Activity, id: Int) {
        // performClick returns false for a view with no click listener; check turns that into a
        // failure naming the view.
        check(activity.findViewById<View>(id).performClick()) { "view ${activity.resources.getResourceName(id)} took no click" }
        settle()
    }

    /** The shown view that reads [text]. */
    fun viewWithText(activity: Activity, text: String): View {
        var found: View? = null
        fun walk(v: View) {
            // Hidden subtrees are skipped, and the first match in depth-first order wins.
            if (found != null || !v.isShown) return
            if (v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found ?: error("no \"$text\" on screen: ${texts(activity)}")
    }

    /** Clicks the shown view that reads [text] (or the nearest clickable view holding it), then lets the program run. */
    fun clickText(activity: Activity, text: String) {
        var target = viewWithText(activity, text)
        // A row's text often has no listener of its own, so this climbs to the nearest clickable
        // ancestor; at the root it clicks whatever it reached.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        settle()
    }

    /** Runs what the main looper has queued, including delayed posts, with time for background work. */
    fun settle(seconds: Long = 5) {
        // Each 250 ms step of looper time is followed by 25 ms of real sleep, so background
        // threads can post back. The default 5 seconds is 20 steps, about half a second of wall
        // time.
        repeat(seconds.toInt() * 4) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS)
            Thread.sleep(25)
        }
    }

    /** The texts a person sees on the activity's screen. */
    fun texts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Draws the activity's window into a PNG. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // A window that was never laid out is 0 by 0, and createBitmap refuses a zero size, so
        // each side is at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Ends the run: its windows taken off the screen (an earlier run's screens stay in the host and must not draw in the
     * next), and its Koin container, so the next App start can begin its own.
     */
    fun stop() {
        // Windows already detached, such as those of activities that finished, are skipped.
        shown.filter { it.window.decorView.parent != null }.forEach { it.windowManager.removeViewImmediate(it.window.decorView) }
        shown.clear()
        org.koin.core.context.stopKoin()
    }
}
