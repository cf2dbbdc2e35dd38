/*
 * Lets the user pick foods for one category of a day on a single ViewPager that switches between
 * category tabs and server search results. onCreate binds view-model LiveData to the views and
 * sends typing, IME search, scan and custom-food actions to the view model. serverSearchLiveData
 * swaps in the search adapter, and back presses or an added food swap the category adapter back
 * in. The adapter type that is showing decides how back presses and activity results are handled.
 */
package com.seltafen.fitness.nutrition.activities

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.seltafen.fitness.R
import com.seltafen.fitness.mlkit.BarcodeActivity
import com.seltafen.fitness.nutrition.adapters.CategoryPagerAdapter
import com.seltafen.fitness.nutrition.adapters.FoodQuerySearchPagerAdapter
import com.seltafen.fitness.nutrition.vms.NutritionCategoryViewModel
import com.seltafen.fitness.support.extension.hideKeyboard
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.Food
import com.seltafen.repository.hubspot.HubSpotManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_nutrition_category.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Request codes for startActivityForResult; onActivityResult matches them together with RESULT_OK.
 */
const val RC_SCAN_FOOD = 57005
const val RC_FOOD_DETAILS = 57007
const val RC_ADD_FOOD_RESULT = 48813

class NutritionCategoryActivity : BaseScopeActivity<NutritionCategoryViewModel>(),
        FragmentNavigation {

    override val viewModel: NutritionCategoryViewModel by viewModel()
    /**
     * Built on the first attachCategoryPagerAdapter call and reused afterwards, so its
     * suggested-meal flag stays fixed while the tabs are recomputed on each call.
     */
    internal lateinit var categoryPagerAdapter: CategoryPagerAdapter
    private var foodQuerySearchPagerAdapter: FoodQuerySearchPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All observers and listeners are set up inside this block, so an intent without extras
        // leaves the screen unwired.
        intent.extras?.let {

            val weekDocReference = it.getString("weekDocReference", "")
            val tag = it.getString("tag", "")
            val dayIndex = it.getInt("dayIndex", 0)
            val selectedDate = it.getString("selectedDate", "")


            with(viewModel) {
                recipesMediator.observe(this@NutritionCategoryActivity, CategoryRecipesNoOpObserver)
                dayWise(selectedDate, tag)
                        .observe(this@NutritionCategoryActivity, CategoryDayWiseObserver(weekDocReference, dayIndex, tag, this@NutritionCategoryActivity))
                // While deletion cells exist, Visibility gets true for ivDelete and false for the
                // add, scan and search views; an empty list flips both.
                deletionModeLiveData.observe(this@NutritionCategoryActivity) { cells ->
                    Visibility(cells.isNotEmpty(), ivDelete)
                    Visibility(cells.isEmpty(), ivAdd, ivScan, etSearch, closeSearch)
                    // With one deletion cell selected, selectedCount is null and the badge gets
                    // false; with none, the badge gets true only if selectedCells is non-empty.
                    val selectedCount = if (cells.isEmpty()) selectedCells.value else null
                    Visibility(selectedCount?.isNotEmpty() == true, tvBadgeText)
                }
                // A server search result enters search mode: the save button gets false, the
                // keyboard is hidden and the search adapter is attached.
                serverSearchLiveData.observe(this@NutritionCategoryActivity) {
                    Visibility(false, saveFoodItems)
                    hideKeyboard(this@NutritionCategoryActivity)
                    attachFoodQuerySearchPagerAdapter()
                }
                // A tab request always clears the search text first; a null value clears it
                // without moving the pager.
                selectedTabLiveData.observe(this@NutritionCategoryActivity) {
                    clearSearchField()
                    it?.let {
                        pager.currentItem = it
                    }
                }
                loading.observe(this@NutritionCategoryActivity) {
                    showLoading(it)
                }
            }

            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Runs on every edit with the whole current text; the clear button gets true
                    // only for non-empty text.
                    viewModel.requestSearchQuery(s.toString())
                    Visibility(!s.isNullOrEmpty(), closeSearch)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

            // Only the keyboard's search action starts a server search and is consumed; other
            // actions return false for default handling.
            etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    viewModel.requestServerSearch(v?.text.toString())
                    return@OnEditorActionListener true
                }
                false
            })

            closeSearch.setOnClickListener {
                hideKeyboard(this@NutritionCategoryActivity)
                // Setting empty text fires afterTextChanged, which sends an empty query and hides
                // this button.
                etSearch.setText("")
                etSearch.clearFocus()
            }

            ivAdd.setOnClickListener {
                startActivityForResult(Intent(this, CustomMealActivity::class.java).apply {
                    putExtra("is_edit_mode", false)
                }, RC_ADD_FOOD_RESULT)
            }

            ivDelete.setOnClickListener {
                viewModel.saveDeletion()
            }

            ivScan.setOnClickListener {
                startActivityForResult(Intent(this, BarcodeActivity::class.java).apply {
                    putExtra("key_selected_date", viewModel.selectedDay)
                    putExtra("key_selected_category", viewModel.category())
                }, RC_SCAN_FOOD)
            }

            saveFoodItems.setOnClickListener {
                // With no changes nothing is saved; otherwise the event is logged before
                // saveDayWise and the screen finishes.
                if (viewModel.isDayWiseChanged()) {
                    HubSpotManager.logHubSpotEvent("client_logged_meal")
                    viewModel.saveDayWise()
                    finish()
                } else {
                    showShortToast("No Items added")
                }
            }

            ivBack.setOnClickListener(CategoryBackClickListener(this))


            // Layout change animations are enabled only after the first layout pass
            container.postDelayed({ container.layoutTransition = LayoutTransition() }, 300)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == RC_ADD_FOOD_RESULT && resultCode == Activity.RESULT_OK -> {
                data?.getStringExtra("updated_food_path")?.let {
                    // In search mode onBackPressed first restores the category pager, unless
                    // deletion mode is active, where it only clears the deletion cells.
                    if (pager.adapter is FoodQuerySearchPagerAdapter) {
                        onBackPressed()
                    }
                    clearSearchField()
                    viewModel.addFoodItem(it)
                    // Targets the My Food tab: tabs are meal plan, recent, my food with a
                    // suggested meal (index 2), or recent, my food without it (index 1).
                    pager.currentItem = if (viewModel.hasSuggestedMeal()) 2 else 1
                }
            }

            requestCode == RC_SCAN_FOOD && resultCode == Activity.RESULT_OK -> {
                val food = data?.getParcelableExtra<Food>("key_food_item")
                if (pager.adapter is FoodQuerySearchPagerAdapter) {
                    onBackPressed()
                }
                // The add runs 500 ms later on this thread's looper with food, which is null if
                // the result has no item; without a looper the method returns.
                Handler(Looper.myLooper() ?: return).postDelayed(
                        ScannedFoodAddTask(food, this), 500)
            }
        }

    }

    private fun clearSearchField() {
        // Clearing the text fires the watcher, so the view model receives an empty query.
        etSearch.text?.clear()
        etSearch.clearFocus()
        Visibility(false, closeSearch)
    }

    /**
     * Builds three tabs when hasSuggestedMeal is true and two when it is false.
     */
    internal fun attachCategoryPagerAdapter() {
        tabLayout.removeAllTabs()
        Visibility(true, tabLayout)
        if (viewModel.hasSuggestedMeal()) {
            tabLayout.addTab(tabLayout.newTab())
        }
        tabLayout.addTab(tabLayout.newTab())
        tabLayout.addTab(tabLayout.newTab())

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        if (!::categoryPagerAdapter.isInitialized) {
            categoryPagerAdapter = CategoryPagerAdapter(this, viewModel.hasSuggestedMeal())
        }
        pager.adapter = categoryPagerAdapter

        // Titles by position: with a suggested meal 0 is meal plan, 1 recent, 2 my food; without
        // it 0 is recent and 1 my food.
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = if (viewModel.hasSuggestedMeal()) {
                        getString(R.string.mealPlanTitle)
                    } else {
                        getString(R.string.recentFoodTitle)
                    }
                }
                1 -> {
                    tab.text = if (viewModel.hasSuggestedMeal()) {
                        getString(R.string.recentFoodTitle)
                    } else {
                        getString(R.string.myFoodTitle)
                    }
                }
                2 -> {
                    tab.text = getString(R.string.myFoodTitle)
                }
            }
        }.attach()
    }

    private fun attachFoodQuerySearchPagerAdapter() {
        // Repeated server searches keep the attached adapter instead of rebuilding tabs.
        if (pager.adapter is FoodQuerySearchPagerAdapter) return

        val foodSearchTrainerConfig = TrainerRepository.getTrainer()?.trainer?.features?.foodSearch
        // True only when the trainer, its features and a non-empty foodSearch are all present; any
        // null in the chain gives false.
        val isSuggestedMealTabConfigured = foodSearchTrainerConfig.isNullOrEmpty().not()

        tabLayout.removeAllTabs()


        // Without that config the tab row gets false and no mediator is attached, leaving the
        // search pager without tabs.
        if (isSuggestedMealTabConfigured) {
            Visibility(true, tabLayout)
            tabLayout.addTab(tabLayout.newTab())
            tabLayout.addTab(tabLayout.newTab())
            tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        } else {
            Visibility(false, tabLayout)
        }

        // The flag is read only when the adapter is first built; later searches reuse it even if
        // the trainer config changed.
        foodQuerySearchPagerAdapter = foodQuerySearchPagerAdapter
                ?: FoodQuerySearchPagerAdapter(
                        isSuggestedMealTabConfigured,
                        this
                )
        pager.adapter = foodQuerySearchPagerAdapter

        if (isSuggestedMealTabConfigured) {
            TabLayoutMediator(tabLayout, pager, FoodQuerySearchTabStrategy).attach()
        }

    }

    /**
     * Back is handled in priority order: deletion mode is cleared first, then search mode returns
     * to the category tabs and re-enables the save button, and only otherwise does the default
     * path close the activity.
     */
    override fun onBackPressed() {
        when {
            viewModel.isInDeletionMode() -> {
                viewModel.clearDeletionCells()
            }
            pager.adapter is FoodQuerySearchPagerAdapter -> {
                attachCategoryPagerAdapter()
                Visibility(true, saveFoodItems)
            }
            else -> super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the same shared repository state as MealPlanActivity.onDestroy.
        FoodRecipeRepository.clearCategoryMapping()
        DayWiseRepository.dayWiseLocalCopy = null
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so the slide-out to the right replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_nutrition_category
    }


}
