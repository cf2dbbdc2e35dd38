/*
 * Hosts the meal plan screen: it forwards the launching intent's week reference, date, day index
 * and two flags to a MealPlanFragment in main_content, and on destruction resets the same
 * repository state that NutritionCategoryActivity resets.
 */
package com.seltafen.fitness.nutrition.activities

import android.os.Bundle
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.fragments.MealPlanFragment
import com.seltafen.fitness.nutrition.vms.MealPlanViewModel
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.FoodRecipeRepository
import org.koin.android.ext.android.inject

class MealPlanActivity : BaseScopeActivity<MealPlanViewModel>(), FragmentNavigation {

    /**
     * Injected lazily by Koin and handed to the base class through the viewModel override.
     */
    private val mealPlanViewModel by inject<MealPlanViewModel>()

    override fun getLayoutRes(): Int {
        return R.layout.activity_meal_plan
    }

    override val viewModel: MealPlanViewModel
        get() = mealPlanViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to an empty string, 0 or false.
        val weekRef = intent.getStringExtra("weekDocReference") ?: ""
        val selectedDate = intent.getStringExtra("selectedDate") ?: ""
        val dayIndex = intent.getIntExtra("dayIndex", 0)
        val isSupplement = intent.getBooleanExtra("key_is_supplement", false)
        val canAdd = intent.getBooleanExtra("key_can_add", false)
        // After recreation the restored fragment is already present, so adding only on a fresh
        // start avoids a second copy.
        if (savedInstanceState == null) addFragments(
            activity = this,
            newFragment = MealPlanFragment.newInstance(
                weekRef,
                selectedDate,
                dayIndex,
                isSupplement,
                canAdd
            ),
            contentId = R.id.main_content,
            addFragment = true
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        FoodRecipeRepository.clearCategoryMapping()
        DayWiseRepository.dayWiseLocalCopy = null
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }
}
