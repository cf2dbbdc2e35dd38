package com.seltafen.fitness.live

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.seltafen.fitness.AppRun

/** Test helpers for screens shown in dialogs, which AppRun's helpers (the activity's window) don't see. */
object Screens {
    /**
     * Depth-first over all fragments, including child fragments, since a dialog can belong to a
     * nested fragment.
     */
    private fun fragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /** The root views of the dialogs shown over the activity. */
    fun dialogs(activity: Activity): List<View> = fragments((activity as FragmentActivity).supportFragmentManager.fragments)
        .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.takeIf { d -> d.isShowing }?.window?.decorView }

    /**
     * Includes hidden views; callers filter on isShown.
     */
    fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The texts shown in the activity's dialogs. */
    fun dialogTexts(activity: Activity): List<String> = dialogs(activity).flatMap { views(it) }
        .filter { it.isShown && it is TextView && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    /** Clicks the shown view reading [text] in a dialog over the activity (or its nearest clickable parent). */
    fun clickDialogText(activity: Activity, text: String) {
        var target = dialogs(activity).flatMap { views(it) }.firstOrNull { it.isShown && it is TextView && it.text.toString() == text }
            ?: error("no \"$text\" in dialogs: ${dialogTexts(activity)}")
        // Text often sits in a non-clickable TextView inside a clickable row or button. The loop
        // climbs to the nearest clickable ancestor and stops at the root if there is none.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        AppRun.settle()
    }

    /** Clicks the shown view with [id] in a dialog over the activity. */
    fun clickDialogId(activity: Activity, id: Int) {
        val view = dialogs(activity).flatMap { views(it) }.firstOrNull { it.id == id && it.isShown }
            ?: error("no ${activity.resources.getResourceName(id)} in dialogs: ${dialogTexts(activity)}")
        view.performClick()
        AppRun.settle()
    }

    /** Clicks the first shown view with [id] on the activity's screen (one of several, e.g. in list rows). */
    fun clickFirst(activity: Activity, id: Int) {
        val view = views(activity.window.decorView).firstOrNull { it.id == id && it.isShown }
            ?: error("no ${activity.resources.getResourceName(id)} shown: ${AppRun.texts(activity)}")
        // performClick returns false when no listener ran, which fails the test with the view's
        // name.
        check(view.performClick()) { "${activity.resources.getResourceName(id)} took no click" }
        AppRun.settle()
    }

    /**
     * Gives the app's bookings singleton (BookingRepository) a fresh start, as in a new process: earlier
     * tests in this JVM leave it with their listener and LiveData (a LiveData whose dispatch once threw
     * stays silent for good).
     */
    fun freshBookings() {
        // Both fields are declared on the base class, so getDeclaredField must be called on it
        // rather than on the object's own class.
        val base = com.seltafen.repository.core.BaseFireStoreRepository::class.java
        val repo = com.seltafen.repository.core.BookingRepository
        base.getDeclaredField("collectionObserver").apply { isAccessible = true }.let { f ->
            (f.get(repo) as com.google.firebase.firestore.ListenerRegistration?)?.remove()
            f.set(repo, null)
        }
        // A new, empty LiveData replaces the old one, because one whose dispatch once threw
        // delivers nothing again.
        base.getDeclaredField("collectionLiveData").apply { isAccessible = true }.set(repo, androidx.lifecycle.MutableLiveData<Any>())
        // Cleared along with the two fields above, so the next use starts from the state a new
        // process would have.
        repo.isBookingInit = false
    }

    /**
     * Takes down the app's one shared popup (DialogPopup's QuitPopupFragment) if an earlier test left it
     * added to its screen, as closing that screen would: DialogPopup shows nothing while it is added.
     */
    fun freshPopup() {
        // Kotlin keeps a "by lazy" property in a field named after the property with the
        // "$delegate" suffix.
        val lazy = com.seltafen.fitness.ui.popup.DialogPopup::class.java.getDeclaredField("popupFragment\$delegate")
            .apply { isAccessible = true }.get(com.seltafen.fitness.ui.popup.DialogPopup) as Lazy<*>
        // If the lazy value was never created there is nothing to dismiss, and reading it would
        // create the popup.
        if (!lazy.isInitialized()) return
        val popup = lazy.value as DialogFragment
        if (popup.isAdded) {
            // Dismisses even after state is saved; running pending transactions makes isAdded
            // false before the next test shows the popup.
            popup.dismissAllowingStateLoss()
            popup.parentFragmentManager.executePendingTransactions()
        }
    }

    /** The shown views of type [T] on the activity's screen. */
    inline fun <reified T : View> shown(activity: Activity): List<T> = views(activity.window.decorView).filter { it.isShown }.filterIsInstance<T>()
}
