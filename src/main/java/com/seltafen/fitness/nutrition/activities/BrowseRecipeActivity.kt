/*
 * Runs a recipe-browsing screen by placing a FoodListFragment in the BROWSE_RECIPE section and
 * linking a search field to NutritionCategoryViewModel. Each edit goes to requestBrowseSearch,
 * while the keyboard search action sends the text to requestRecipeSearch. When the view model
 * reports an added recipe and the day-wise data has changed, the activity logs an event and saves.
 * A returned result shows a toast naming the food and its category. On destroy, the repository's
 * category mapping and day-wise copy are reset.
 */
package com.seltafen.fitness.nutrition.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.fragments.FoodListFragment
import com.seltafen.fitness.nutrition.vms.NutritionCategoryViewModel
import com.seltafen.fitness.nutrition.vms.SECTION
import com.seltafen.fitness.support.extension.hideKeyboard
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.FoodRecipeRepository
import com.seltafen.repository.data.Food
import com.seltafen.repository.hubspot.HubSpotManager
import kotlinx.android.synthetic.main.activity_browse_recipe.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class BrowseRecipeActivity : BaseScopeActivity<NutritionCategoryViewModel>() {


    override val viewModel by viewModel<NutritionCategoryViewModel>()

    override fun getLayoutRes(): Int {
        return R.layout.activity_browse_recipe
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading is shown before any wiring. Only the loading observer below changes it here, so
        // if the intent has no extras, this code never hides it.
        showLoading(true)
        // All setup depends on extras being present, including adding the fragment and the
        // listeners.
        intent.extras?.let { bundle ->

            supportFragmentManager.beginTransaction()
                .add(R.id.main_content, FoodListFragment.instance(SECTION.BROWSE_RECIPE.ordinal))
                .commit()

            // A missing date falls back to the empty string, which is then passed to dayWise.
            val showDate = bundle.getString("selectedDate", "")

            viewModel.loading.observe(this, Observer {
                showLoading(it)

            })
            // The observer body is empty, but observing keeps the returned LiveData active for
            // this activity's lifecycle.
            viewModel.dayWise(showDate, "").observe(this, Observer {
            })
            viewModel.addedBrowsedRecipeLiveData.observe(this, Observer {
                // The save runs only when the view model reports a change, so an addition that
                // leaves day-wise data unchanged logs and saves nothing.
                if (viewModel.isDayWiseChanged()) {
                    HubSpotManager.logHubSpotEvent("client_logged_meal")
                    viewModel.saveDayWise()
                }

            })
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // This runs on every edit, including clearing the field, and the close icon
                    // stays visible only while text is present.
                    viewModel.requestBrowseSearch(s.toString())
                    (!s.isNullOrEmpty()).Visibility(closeSearch)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

            })

            etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {

                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the search action is consumed; returning false leaves other actions to
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        viewModel.requestRecipeSearch(v?.text.toString())
                        return true
                    } else {
                        return false
                    }
                }
            })

            closeSearch.setOnClickListener {
                // Setting empty text triggers afterTextChanged, which sends an empty browse search
                // and hides this button.
                hideKeyboard(this)
                etSearch.setText("")
                etSearch.clearFocus()
            }

            ivBack.setOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A missing category extra becomes an empty tag, and a missing food makes the toast
            // show "null" as the name.
            val categoryTag = data?.getStringExtra("key_selected_category") ?: ""
            val food = data?.getParcelableExtra<Food>("key_food_item")
            showShortToast("${food?.name} added in ${viewModel.getCategoryName(categoryTag)}")
            viewModel.setCategory("")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // These calls go to the repository types themselves, so their state outlives this activity
        // and is cleared here.
        FoodRecipeRepository.clearCategoryMapping()
        DayWiseRepository.dayWiseLocalCopy = null
    }

}
