package com.seltafen.fitness.signin

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import backend.Backend
import com.google.firebase.auth.FirebaseAuth
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.views.QuitPopupFragment
import com.seltafen.repository.core.BaseRepository
import com.seltafen.repository.db.FitnessDB
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.seltafen.repository.util.FirestoreUtils
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Steps of the sign-in screens shared by this part's tests (on top of AppRun). */
object SignInSteps {
    /**
     * The file named after the package, in private mode (0); the tests read the sign-in keys the
     * app stores here.
     */
    val prefs: SharedPreferences get() = AppRun.app.getSharedPreferences(AppRun.app.packageName, 0)

    /**
     * Activities created since begin() and not yet destroyed, in creation order.
     */
    private val opened = mutableListOf<Activity>()
    /**
     * Only creation and destruction matter. It is registered in begin() and unregistered in end(),
     * so one test's screens never land in the next test's list.
     */
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { opened += activity }
        override fun onActivityDestroyed(activity: Activity) { opened -= activity }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
    }

    /** Each test's start: the backend's seed and a fresh log, the app as a fresh process has it, its screens tracked. */
    fun begin() {
        AppRun.startBackend()
        // Cleared after the backend starts, so the log counts in submitEmail and the assertions
        // see only this test's requests.
        Backend.log.clear()
        freshProcess()
        opened.clear()
        AppRun.app.registerActivityLifecycleCallbacks(tracker)
    }

    /** Each test's end: closes the screens it opened (their observers would otherwise run on in the next test). */
    fun end() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Closed newest first, as a back stack unwinds. Each step is guarded so that one screen
        // already paused or stopped, or one that throws, does not keep the rest open.
        opened.toList().reversed().forEach { a ->
            runCatching { instrumentation.callActivityOnPause(a) }
            runCatching { instrumentation.callActivityOnStop(a) }
            runCatching { instrumentation.callActivityOnDestroy(a) }
        }
        opened.clear()
        AppRun.app.unregisterActivityLifecycleCallbacks(tracker)
        AppRun.stop()
    }

    /**
     * Each name must match an object com.seltafen.repository.core.<name>Repository that extends
     * BaseRepository; any other name makes freshProcess throw.
     */
    private val repositories = listOf("User", "Trainer", "TrackingOnBoarding", "Plan", "Booking", "Staff", "Order", "CheckIn",
        "Chat", "Config", "Tags", "Questionnaire", "Page", "Pack", "Misc", "AppInfo")

    /**
     * Leaves the app's singletons as a fresh process has them: the Robolectric sandbox keeps statics from the
     * tests before, which hold that test's preferences and database (the repositories, FirestoreUtils), its cached sign-in data
     * (DataSingletonHolder, dropped as logging out does) and DialogPopup's one dialog, still added to a screen
     * of that test (so it would never show again).
     */
    fun freshProcess() {
        DataSingletonHolder.getInstance().clearData()
        val koin = KoinContextHandler.get()
        repositories.forEach { name ->
            val repo = Class.forName("com.seltafen.repository.core.${name}Repository").getField("INSTANCE").get(null)
            renew(BaseRepository::class.java, repo, "preference", koin.get<AppPreference>())
            renew(BaseRepository::class.java, repo, "fitnessDB", koin.get<FitnessDB>())
        }
        renew(FirestoreUtils::class.java, FirestoreUtils, "preference", koin.get<AppPreference>())
        // A null owner because the delegate field is static. It gets a new QuitPopupFragment that
        // is not yet added to any screen.
        renew(DialogPopup::class.java, null, "popupFragment", QuitPopupFragment())
    }

    /** Gives the `by lazy`/`by inject` property [name] of [owner] ([type]'s field) the [value], if it was resolved. */
    private fun renew(type: Class<*>, owner: Any?, name: String, value: Any) {
        // Kotlin keeps a delegated property's Lazy in a field named "<name>$delegate".
        val lazy = type.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(owner) as Lazy<*>
        // Only a resolved lazy is overwritten; an unresolved one resolves against this test's Koin
        // on first use. A Lazy class without a "_value" field makes this throw.
        if (lazy.isInitialized()) lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, value)
    }

    /** From the program's start (no one signed in) through Get Started to the login screen. */
    fun openLogin(link: String? = null): Activity {
        val getStarted = AppRun.launch(link)
        AppRun.click(getStarted, R.id.btnGetStarted)
        return AppRun.follow(getStarted)
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /** Types [email] on the login screen and sends it with Next (waiting, on a busy machine, for the answer to the request it sends). */
    fun submitEmail(login: Activity, email: String) {
        type(login, R.id.edt_usr_email, email)
        // Counted before the click, so only a request sent by this click ends the wait.
        val sent = Backend.log.count { "mailLoginLink" in it }
        AppRun.click(login, R.id.btnNext)
        // At most 20 rounds of about 2 s in all. If no request comes (an invalid email sends
        // none), the loop ends without the final settle.
        repeat(20) {
            if (Backend.log.count { "mailLoginLink" in it } > sent) return AppRun.settle()
            // The real sleep lets background threads answer; idleFor then runs the main-looper
            // tasks due in that 100 ms.
            Thread.sleep(100)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
    }

    /** What a failed assertion reports: the signed-in uid, the stored sign-in preferences and the backend's requests. */
    fun state() = "auth=${FirebaseAuth.getInstance().currentUser?.uid} prefs=${prefs.all} log=${Backend.log}"

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The dialog fragments (DialogPopup) showing on the activity, searched through nested fragments. */
    private fun dialogs(activity: Activity): List<Dialog> {
        // Recurses into child managers, because a dialog may be shown from a fragment's own
        // manager.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        // Throws a ClassCastException for an activity that is not a FragmentActivity.
        return all((activity as FragmentActivity).supportFragmentManager)
            .mapNotNull { (it as? DialogFragment)?.dialog?.takeIf { d -> d.isShowing } }
    }

    /**
     * A view that is not VISIBLE hides its whole subtree, so neither it nor its children are
     * returned.
     */
    private fun views(root: View): List<View> =
        if (root.visibility != View.VISIBLE) emptyList()
        else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The texts of the dialogs showing on the activity. */
    fun dialogTexts(activity: Activity): List<String> =
        dialogs(activity).flatMap { views(it.window!!.decorView) }.filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    /** Scrolls the shown lists down until a view reading [text] is shown, then clicks it. */
    fun clickRow(activity: Activity, text: String) {
        // isShown requires the view and all its ancestors to be visible, so lists on hidden pages
        // are never scrolled.
        fun lists(v: View): List<RecyclerView> = if (!v.isShown) emptyList() else if (v is RecyclerView) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList()
        // At most 30 rounds of 200 px per list. After them, the last clickText call decides the
        // outcome.
        repeat(30) {
            if (AppRun.texts(activity).contains(text)) return AppRun.clickText(activity, text)
            // Only lists that can still move down are scrolled, so a list already at its end stays
            // put.
            lists(activity.window.decorView).filter { it.canScrollVertically(1) }.forEach { it.scrollBy(0, 200) }
            AppRun.settle(1)
        }
        AppRun.clickText(activity, text)
    }

    /** Lets the program run until a screen is started (work on background threads may take real time), at most [seconds]. */
    fun awaitStart(seconds: Int = 10) {
        // seconds * 10 rounds of 100 ms; the default 10 gives 100 rounds. peek leaves the intent
        // in place for a later follow or nextStartedActivity.
        repeat(seconds * 10) {
            if (shadowOf(AppRun.app).peekNextStartedActivity() != null) return
            Thread.sleep(100)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
    }

    /** Clicks the view reading [text] in a dialog showing on the activity. */
    fun clickDialogText(activity: Activity, text: String) {
        val view = dialogs(activity).flatMap { views(it.window!!.decorView) }.firstOrNull { it is TextView && it.text.toString() == text }
        // A missing view and a click with no listener both fail here, listing the dialog texts
        // shown.
        check(view?.performClick() == true) { "no \"$text\" to click in ${dialogTexts(activity)}" }
        AppRun.settle()
    }
}
