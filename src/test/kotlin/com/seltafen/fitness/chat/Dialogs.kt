package com.seltafen.fitness.chat

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.AppRun
import org.robolectric.Shadows.shadowOf

/** Test helper: screens shown as dialogs (popups, bottom sheets) live in windows of their own. */
object Dialogs {
    private fun shown(activity: Activity): List<DialogFragment> {
        // Dialog fragments can sit inside other fragments, so the whole fragment tree is walked.
        fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all((activity as FragmentActivity).supportFragmentManager.fragments)
            .filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }
    }

    private fun views(activity: Activity): List<TextView> {
        val out = mutableListOf<TextView>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // shown keeps only dialogs that are showing, and those have a window to walk.
        shown(activity).forEach { walk(it.dialog!!.window!!.decorView) }
        return out
    }

    fun texts(activity: Activity): List<String> = views(activity).map { it.text.toString() }

    /** Clicks the dialog view reading [text] (or its nearest clickable parent), then lets the program run. */
    fun click(activity: Activity, text: String) {
        var target: View = views(activity).firstOrNull { it.text.toString() == text } ?: error("no \"$text\" in dialogs: ${texts(activity)}")
        // Climbs to the nearest clickable ancestor, because a row's text often takes no click
        // itself.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        AppRun.settle()
    }

    /** Scrolls the activity's lists until a row reading [text] is laid out (lists lay out only what fits the screen). */
    fun scrollTo(activity: Activity, text: String) {
        val lists = mutableListOf<RecyclerView>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is RecyclerView) lists += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        // Checks before each step and scrolls one position at a time; a list with no adapter
        // counts as empty.
        for (list in lists) for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            if (AppRun.texts(activity).contains(text)) return
            list.scrollToPosition(i)
            // 50 ms of looper time lets the list lay out the rows it has scrolled into view.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
        // Fails with the texts on screen when no list holds the row.
        check(AppRun.texts(activity).contains(text)) { "no \"$text\" in any list: ${AppRun.texts(activity)}" }
    }

    /** Clicks the list row reading [text], scrolling it into view first. */
    fun clickRow(activity: Activity, text: String) {
        scrollTo(activity, text)
        AppRun.clickText(activity, text)
    }
}
