package com.seltafen.fitness.nutrition

import backend.Backend
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.NutritionSteps.category
import com.seltafen.fitness.nutrition.NutritionSteps.day
import com.seltafen.fitness.nutrition.NutritionSteps.dayLog
import com.seltafen.fitness.nutrition.NutritionSteps.logged
import com.seltafen.fitness.nutrition.NutritionSteps.returnResult
import com.seltafen.fitness.nutrition.NutritionSteps.search
import com.seltafen.fitness.nutrition.activities.BrowseRecipeActivity
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.MealPlanActivity
import com.seltafen.fitness.nutrition.activities.NutritionCategoryActivity
import com.seltafen.fitness.nutrition.activities.NutritionDayActivity
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.data.ExploreFood
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.Serving
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.seltafen.fitness.nutrition.adapters.SupplementDetailsAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The day's food log, food search, food detail, meal plan and supplements, recipes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class FoodLogTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    /** Home's meal plan card opens today's log: eaten against planned calories, the categories and what was logged. */
    @Test fun dayLogShowsPlanAndLoggedFood() {
        val day = day()
        assertEquals(NutritionDayActivity::class.java, day.javaClass)
        val texts = AppRun.texts(day)
        for (t in listOf("420", "/ 1,770", "1,350 Left", "Breakfast", "/ 420 cals", "Overnight Oats", "Lunch", "/ 650 cals", "Dinner", "/ 700 cals"))
            assertTrue("$t in $texts", t in texts)
    }

    /** A search lists the library's matching foods under All Foods; one opened and added is logged under the meal. */
    @Test fun searchedFoodIsAdded() {
        val lunch = category(day(), "Lunch")
        search(lunch, "banana")
        AppRun.clickText(lunch, "All Foods")
        AppRun.clickText(lunch, "Banana")
        val detail = AppRun.follow(lunch)
        assertEquals(FoodDetailActivity::class.java, detail.javaClass)
        AppRun.click(detail, R.id.addMealBtn)
        returnResult(detail, lunch)
        AppRun.click(lunch, R.id.saveFoodItems)
        assertEquals(105.0, (logged("lunch").single()["macros"] as Map<*, *>)["calories"])
    }

    /** Rule: a search nothing matches shows no results and logs nothing. */
    @Test fun searchWithoutMatchesShowsNoResults() {
        val lunch = category(day(), "Lunch")
        search(lunch, "zzzz")
        assertTrue(AppRun.texts(lunch).toString(), "Banana" !in AppRun.texts(lunch))
        AppRun.click(lunch, R.id.saveFoodItems)
        assertTrue(logged("lunch").isEmpty())
    }

    /** A logged food's detail shows its nutrition; a new quantity saved updates the log. */
    @Test fun foodDetailUpdatesLoggedQuantity() {
        val day = day()
        AppRun.clickText(day, "Overnight Oats")
        val detail = AppRun.follow(day)
        assertEquals(FoodDetailActivity::class.java, detail.javaClass)
        val texts = AppRun.texts(detail)
        assertTrue(texts.toString(), "Oats, milk, berries and whey." in texts && "Protein" in texts)
        detail.findViewById<EditText>(R.id.etServingQty).setText("2")
        AppRun.click(detail, R.id.saveBtn)
        val oats = logged("breakfast").single()
        assertEquals(2.0, oats["quantity"])
        assertEquals(840.0, (oats["macros"] as Map<*, *>)["calories"])
    }

    /** Rule: a food added to a new day record (no groups yet) is kept under its category and counted in the day's total. */
    @Test fun foodAddedToANewDayRecordIsKept() {
        val day = DayWiseWrap.make("${NutritionSteps.today}:nutrition:plan_ava")
        day.addFood(ExploreFood(id = "foodItems/banana"), "lunch", Serving("serving", "serving", 1.0, 1.0, Macros(calories = 105.0)))
        assertEquals(1, day.getCategory("lunch")?.foodItems?.size)
        assertEquals(105.0, day.dayWise.macro!!.calories, 0.0)
    }

    /** Rule: removing a logged food takes it off the day's log. */
    @Test fun foodDetailRemovesLoggedFood() {
        val day = day()
        AppRun.clickText(day, "Overnight Oats")
        AppRun.click(AppRun.follow(day), R.id.removeBtn)
        assertTrue(logged("breakfast").isEmpty())
    }

    /** The meal plan lists the day's meals; supplements list by time, one opens its details. */
    @Test fun mealPlanAndSupplements() {
        val day = day()
        AppRun.clickText(day, "Meal plan")
        val plan = AppRun.follow(day)
        assertEquals(MealPlanActivity::class.java, plan.javaClass)
        val texts = AppRun.texts(plan)
        for (t in listOf("Balanced 1800", "Overnight Oats", "Chicken and Rice Bowl", "Salmon with Potatoes")) assertTrue("$t in $texts", t in texts)
        AppRun.clickText(day, "Supplements")
        val supplements = AppRun.follow(day)
        assertTrue(AppRun.texts(supplements).containsAll(listOf("Morning", "Vitamin D3", "Evening", "Magnesium Glycinate")))
        AppRun.clickText(supplements, "Vitamin D3")
        assertTrue(AppRun.texts(supplements).toString(), "2000 IU with breakfast." in AppRun.texts(supplements))
    }

    /** A video row bound again keeps one observer of the screen's lifecycle beside its YouTube view. */
    @Test fun mediaRowBoundTwiceObservesTheLifecycleOnce() {
        val owner = object : LifecycleOwner { val registry = LifecycleRegistry(this); override fun getLifecycle(): Lifecycle = registry }
        val adapter = SupplementDetailsAdapter(listOf(MediaCell(null, "https://www.youtube.com/watch?v=abc")), owner)
        val holder = adapter.createViewHolder(FrameLayout(AppRun.app), adapter.getItemViewType(0))
        repeat(2) { adapter.bindViewHolder(holder, 0) }
        assertEquals(2, owner.registry.observerCount)
    }

    /** Browse recipes lists the coach's recipes; one opens its detail with its preparation steps; added at quantity 2, two servings are logged. */
    @Test fun browseRecipesOpensRecipe() {
        val day = day()
        AppRun.clickText(day, "Browse recipes")
        val browse = AppRun.follow(day)
        assertEquals(BrowseRecipeActivity::class.java, browse.javaClass)
        assertTrue(AppRun.texts(browse).containsAll(listOf("Greek Yogurt Bowl", "Chicken and Rice Bowl")))
        AppRun.clickText(browse, "Greek Yogurt Bowl")
        val recipe = AppRun.follow(browse)
        assertTrue(AppRun.texts(recipe).toString(), "Spoon the yogurt into a bowl." in AppRun.texts(recipe))
        recipe.findViewById<EditText>(R.id.etServingQty).setText("2")
        AppRun.click(recipe, R.id.addMealBtn)
        returnResult(recipe, browse)
        val bowl = (dayLog("nutrition").get("groups") as List<Map<String, Any?>>).flatMap { it["food_items"] as List<Map<String, Any?>> }.last()
        assertEquals(listOf(2.0, 2.0, 620.0), listOf(bowl["quantity"], bowl["serving_size"], (bowl["macros"] as Map<*, *>)["calories"]))
        assertEquals(1040.0, (dayLog("nutrition").get("macros") as Map<*, *>)["calories"])
    }
}
