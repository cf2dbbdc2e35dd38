package com.seltafen.fitness.checkin

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.home.HomeActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Test helpers of the check-in and progress tests: Ava's Progress tab and what its screens show and store. */
object ProgressRun {
    /** Ava signed in, the program started on Home, then the Progress tab of the bottom navigation chosen. */
    fun open(): HomeActivity {
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        val home = AppRun.launch() as HomeActivity
        // Setting selectedItemId runs the navigation's item action, as a tap would.
        home.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.launcher_progress
        AppRun.settle()
        return home
    }

    /** Deletes the check-ins an earlier test added (the store outlives a test; the seed rewrites only its own documents). */
    fun forgetAddedCheckIns() {
        // Only the seeded ci_ava_1 and ci_ava_2 are kept, so checkInsOn for today starts empty.
        FirebaseFirestore.getInstance().collection("user_profiles/up_ava/checkins").get().result.documents
            .filter { it.id !in setOf("ci_ava_1", "ci_ava_2") }.forEach { it.reference.delete() }
    }

    fun screen(home: HomeActivity): Fragment? = home.supportFragmentManager.findFragmentById(R.id.fl_content)

    /** Today plus [offset] days, as [pattern] writes it. */
    fun day(offset: Int, pattern: String = "yyyyMMdd"): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    /**
     * result is read at once, so the lookup must complete synchronously.
     */
    fun doc(path: String): DocumentSnapshot = FirebaseFirestore.getInstance().document(path).get().result

    /** Ava's check-ins of [date] (yyyyMMdd). */
    fun checkInsOn(date: String): List<DocumentSnapshot> = FirebaseFirestore.getInstance()
        .collection("user_profiles/up_ava/checkins").whereEqualTo("date", date).get().result.documents

    /** The shown views with [id] under [root], in screen order. */
    fun shown(root: View, id: Int): List<View> {
        val found = mutableListOf<View>()
        fun walk(v: View) {
            // Hidden subtrees are skipped, so only views a person could see are counted.
            if (!v.isShown) return
            if (v.id == id) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }

    /** Types [text] into the [index]th shown value field of the form rows (etValueText) on the screen. */
    fun type(home: HomeActivity, index: Int, text: String) {
        val fields = shown(home.window.decorView, R.id.etValueText)
        // Fails with the texts on screen when fewer than index + 1 value fields are shown.
        check(fields.size > index) { "no value field $index on screen: ${AppRun.texts(home)}" }
        (fields[index] as EditText).setText(text)
        AppRun.settle(1)
    }

    fun clickShown(home: HomeActivity, id: Int, index: Int = 0) {
        // Throws when fewer than index + 1 views with this id are shown.
        shown(home.window.decorView, id)[index].performClick()
        AppRun.settle()
    }
}
