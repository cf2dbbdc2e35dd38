/*
 * Shows one food's details: onCreate unpacks date, category, update flag, day index, mode and
 * source from the intent and passes them, with the Food item, to FoodDetailFragment in the main
 * container. The view model is fetched lazily through Koin, and finish plays a slide transition.
 */
package com.seltafen.fitness.nutrition.activities

import android.os.Bundle
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.fragments.FoodDetailFragment
import com.seltafen.fitness.nutrition.vms.NutritionCategoryViewModel
import com.seltafen.fitness.nutrition.vms.SECTION
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.repository.data.Food
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FoodDetailActivity : BaseScopeActivity<NutritionCategoryViewModel>(), FragmentNavigation {

    override fun getLayoutRes(): Int {
        return R.layout.activity_nutrition_food_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing string extras become empty strings and a missing day index becomes -1, so the
        // fragment receives no nulls apart from the Food item.
        val date = intent.getStringExtra(KEY_SELECTED_DATE) ?: ""
        val category = intent.getStringExtra(KEY_SELECTED_CATEGORY) ?: ""
        val isUpdate = intent.getBooleanExtra(KEY_IS_UPDATE, false)
        val dayIndex = intent.getIntExtra(KEY_DAY_WISE_INDEX, -1)
        val foodItem = intent.getParcelableExtra<Food>(KEY_FOOD_ITEM)
        // Mode travels as an enum ordinal and defaults to SECTION.MY_FOOD's ordinal; this key and
        // "source" are literals, not companion constants.
        val mode = intent.getIntExtra("key_mode", SECTION.MY_FOOD.ordinal)
        val source = intent.getStringExtra("source") ?: ""
        // Without a Food extra no fragment is added and the container stays empty.
        foodItem?.let {
            addFragments(
                this, FoodDetailFragment.instance(
                    foodItem, date, category, isUpdate, dayIndex, mode, source
                ), R.id.mainContent, false, false, true
            )
        }
    }

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first read of viewModel should happen on a
     * single thread.
     */
    override val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<NutritionCategoryViewModel>() }

    override fun finish() {
        super.finish()
        // 1-> activity we want to open | 2 activity we want to kill
        overridePendingTransition(
            R.anim.slide_in_from_left,
            R.anim.slide_out_to_right
        );
    }

    companion object {
        const val KEY_SELECTED_DATE = "key_selected_date"
        const val KEY_SELECTED_CATEGORY = "key_selected_category"
        const val KEY_IS_UPDATE = "key_is_update"
        const val KEY_FOOD_ITEM = "key_food_item"
        const val KEY_DAY_WISE_INDEX = "key_day_wise_index"
    }
}
