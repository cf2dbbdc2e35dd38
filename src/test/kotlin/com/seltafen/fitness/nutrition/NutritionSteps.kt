package com.seltafen.fitness.nutrition

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.firebase.firestore.DocumentSnapshot
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import java.text.SimpleDateFormat
import java.util.Date
import org.robolectric.Shadows.shadowOf

/** Steps the nutrition and water tests share: Ava's home, its cards, list rows, her stored logs. */
object NutritionSteps {
    /**
     * Local date as yyyyMMdd, matching the daywise document ids. It is recomputed on every read.
     */
    val today: String get() = SimpleDateFormat("yyyyMMdd").format(Date())

    /** Ava signed in, on Home (today = day 1 of her plan). */
    fun home(): Activity {
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        return AppRun.launch()
    }

    /** The day's food log, opened from Home's nutrition card. */
    fun day(): Activity {
        val home = home()
        AppRun.clickText(home, "Nutrition")
        return AppRun.follow(home)
    }

    /** The shown view holding [text]. */
    fun viewWithText(activity: Activity, text: String): View = AppRun.viewWithText(activity, text)

    /** Clicks the view [id] in the list row that shows [text]. */
    fun clickInRow(activity: Activity, text: String, id: Int) {
        var row = viewWithText(activity, text)
        // The loop climbs to the view whose parent is the RecyclerView, that is the row. Outside a
        // list it stops at the root.
        while ((row.parent as? View)?.let { it !is RecyclerView } == true) row = row.parent as View
        // performClick returns false when no click listener is set, and `check` then fails the
        // step.
        check(row.findViewById<View>(id).performClick())
        AppRun.settle()
    }

    /** Opens the food search of a meal category from the day's log ("+ Add" in its row). */
    fun category(day: Activity, category: String): Activity {
        clickInRow(day, category, R.id.addText)
        return AppRun.follow(day)
    }

    /** Types [query] into the search field and presses the keyboard's search key. */
    fun search(activity: Activity, query: String) {
        val field = activity.findViewById<EditText>(R.id.etSearch)
        field.setText(query)
        // This runs the field's editor action listener as the search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppRun.settle()
    }

    /** Hands the result [finished] set to the activity that started it for a result, as the system does on its finish. */
    fun returnResult(finished: Activity, caller: Activity) {
        // The result is only final once the activity has called finish.
        check(finished.isFinishing)
        // The intent names the finished activity's class, so it is matched against what caller
        // started for a result.
        shadowOf(caller).receiveResult(Intent(caller, finished.javaClass), shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        AppRun.settle()
    }

    /** Ava's stored day log of [type] ("nutrition" or "water") for today. */
    fun dayLog(type: String): DocumentSnapshot =
        Backend.store.document("user_profiles/up_ava/daywise/$today:$type:plan_ava").get().result

    /** The food items logged under [category] in today's food log, as stored. */
    @Suppress("UNCHECKED_CAST")
    fun logged(category: String): List<Map<String, Any?>> =
        ((dayLog("nutrition").get("groups") as List<Map<String, Any?>>?).orEmpty()
            .firstOrNull { it["type"] == category }?.get("food_items") as List<Map<String, Any?>>?).orEmpty()

    /** A picture of the EAN-13 barcode [code], as a product's package shows it. */
    fun barcode(code: String): Bitmap {
        // EAN13Writer checks the code's check digit. A 400 × 200 minimum size leaves the bars wide
        // enough to read.
        val m = EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 200)
        // The pixels are stored row-major: index i is column i % width, row i / width.
        val pixels = IntArray(m.width * m.height) { i -> if (m.get(i % m.width, i / m.width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(m.width, m.height, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, m.width, 0, 0, m.width, m.height) }
    }
}
