/*
 * Tests adding food to a meal category by barcode scan and by a custom form. Before each test the
 * backend starts, camera permission is granted and ML Kit's init provider is started once. Each
 * test opens today's log and its Dinner category, then follows the screens it starts. Results are
 * handed back with returnResult in reverse order of opening, and the category's save writes the
 * log. The scan tests feed the scanner a barcode through ProcessCameraProvider.pointAt, which is
 * cleared again after each test.
 */
package com.seltafen.fitness.nutrition

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import backend.Backend
import com.google.mlkit.common.internal.MlKitInitProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.mlkit.BarcodeActivity
import com.seltafen.fitness.nutrition.NutritionSteps.barcode
import com.seltafen.fitness.nutrition.NutritionSteps.category
import com.seltafen.fitness.nutrition.NutritionSteps.day
import com.seltafen.fitness.nutrition.NutritionSteps.logged
import com.seltafen.fitness.nutrition.NutritionSteps.returnResult
import com.seltafen.fitness.nutrition.activities.CustomMealActivity
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Adding food other than by search: a product's barcode, a food of one's own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AddFoodTest {
    @Before fun backend() {
        AppRun.startBackend()
        // The scanner screen needs the camera permission granted before it opens.
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA)
        // Android starts the manifest's content providers with the process; Robolectric doesn't. ML Kit's init
        // provider is started here as the system would, once for the class (its context is a static of the sandbox).
        if (runCatching { MlKitContext.getInstance() }.isFailure)
            Robolectric.setupContentProvider(MlKitInitProvider::class.java, "com.seltafen.fitness.mlkitinitprovider")
    }
    @After fun stop() {
        // Clears what the camera sees, so no barcode carries over into the next test.
        ProcessCameraProvider.pointAt(null)
        AppRun.stop()
    }

    /** The form field of the custom food row labelled [label] (required rows read "label *"). */
    private fun field(activity: Activity, label: String): EditText {
        // The local walk function writes its first match here and stops descending once it is set.
        var found: EditText? = null
        fun walk(v: View) {
            if (found != null || !v.isShown) return
            // Required rows read "Name *", so the suffix is removed before comparing. The field is
            // the EditText in the same row as the label, found through the label's parent.
            if (v.id == R.id.tvKeyName && (v as TextView).text.toString().removeSuffix(" *") == label)
                found = (v.parent as View).findViewById(R.id.etValueText)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        // With no match, the error lists the screen's texts.
        return found ?: error("no field $label: ${AppRun.texts(activity)}")
    }

    /** The camera sees a product's barcode; its food opens and, added, is logged under the category. */
    @Test fun scannedBarcodeOpensItsFood() {
        val dinner = category(day(), "Dinner")
        // The scan icon of the Dinner category starts BarcodeActivity.
        AppRun.click(dinner, R.id.ivScan)
        val scan = AppRun.follow(dinner)
        assertEquals(BarcodeActivity::class.java, scan.javaClass)
        // The camera now sees the product's barcode. The scanner reacts by opening the food
        // detail.
        ProcessCameraProvider.pointAt(barcode("0705632441947"))
        val detail = AppRun.follow(scan)
        assertEquals(FoodDetailActivity::class.java, detail.javaClass)
        assertTrue(AppRun.texts(detail).toString(), "Whole Wheat Bread" in AppRun.texts(detail))
        AppRun.click(detail, R.id.addMealBtn)
        // Each finished screen's result is passed back to the screen that started it: detail to
        // scanner, then scanner to Dinner.
        returnResult(detail, scan)
        returnResult(scan, dinner)
        AppRun.click(dinner, R.id.saveFoodItems)
        // Saving writes the dinner group. Its single item must carry 80.0 calories.
        assertEquals(80.0, (logged("dinner").single()["macros"] as Map<*, *>)["calories"])
    }

    /** Rule: a barcode the food library doesn't know is reported and the scanner closes. */
    @Test fun unknownBarcodeIsReported() {
        val dinner = category(day(), "Dinner")
        AppRun.click(dinner, R.id.ivScan)
        val scan = AppRun.follow(dinner)
        // A barcode that the food library has no item for.
        ProcessCameraProvider.pointAt(barcode("4006381333931"))
        AppRun.settle()
        // The lookup still goes through foodSearch and succeeds. Only its result makes the scanner
        // report and close.
        assertTrue(Backend.log.toString(), "POST /rpc/foodSearch -> 200" in Backend.log)
        assertEquals(scan.getString(R.string.barcode_no_item), ShadowToast.getTextOfLatestToast())
        assertTrue(scan.isFinishing)
    }

    /** A food of one's own (calories worked out from its macros) is stored with her foods and logged. */
    @Test fun customFoodIsStoredAndAdded() {
        val dinner = category(day(), "Dinner")
        AppRun.click(dinner, R.id.ivAdd)
        val custom = AppRun.follow(dinner)
        assertEquals(CustomMealActivity::class.java, custom.javaClass)
        // Fields are filled one at a time, and one settle step after each lets the form recompute.
        for ((label, value) in listOf("Name" to "Lentil Soup", "Size" to "250", "Protein" to "12", "Fat" to "3", "Carbs" to "30")) {
            field(custom, label).setText(value)
            AppRun.settle(1)
        }
        // Calories are computed as 4 per gram of protein and carbs and 9 per gram of fat: 12×4 +
        // 3×9 + 30×4 = 48 + 27 + 120 = 195. Size plays no part.
        assertEquals(195.0, field(custom, "Calories").text.toString().toDouble(), 0.01)
        AppRun.click(custom, R.id.btn_add_new_item)
        returnResult(custom, dinner)
        // single fails unless exactly one stored food has this title.
        val stored = Backend.store.collection("user_profiles/up_ava/foodItems").get().result.documents.single { it.get("title") == "Lentil Soup" }
        assertEquals(195.0, (stored.get("macros") as Map<*, *>)["calories"])
        AppRun.click(dinner, R.id.saveFoodItems)
        assertEquals(195.0, (logged("dinner").single()["macros"] as Map<*, *>)["calories"])
    }

    /** Rule: a form with required fields left empty is not saved. */
    @Test fun incompleteCustomFoodIsNotStored() {
        val dinner = category(day(), "Dinner")
        AppRun.click(dinner, R.id.ivAdd)
        val custom = AppRun.follow(dinner)
        field(custom, "Name").setText("Tomato Soup")
        // Only Name is filled, so the other required fields are still empty.
        AppRun.click(custom, R.id.btn_add_new_item)
        assertEquals(custom.getString(R.string.all_fields_text), ShadowToast.getTextOfLatestToast())
        // The form stays open for the missing fields.
        assertTrue(!custom.isFinishing)
        // (the store stand-in keeps the class's earlier tests' documents)
        assertTrue(Backend.store.collection("user_profiles/up_ava/foodItems").get().result.documents.none { it.get("title") == "Tomato Soup" })
    }
}
