/*
 * Opens the meal editor by reading an edit flag and an optional meal wrap from the launching
 * intent, then placing AddNewMealFragment in the main content container. The view model comes from
 * Koin injection, and closing plays a slide transition.
 */
package com.seltafen.fitness.nutrition.activities

import android.os.Bundle
import android.os.Parcelable
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.fragments.AddNewMealFragment
import com.seltafen.fitness.nutrition.vms.CustomMealViewModel
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.repository.components.UserFoodItemWrap
import org.koin.android.ext.android.inject

class CustomMealActivity : BaseScopeActivity<CustomMealViewModel>(), FragmentNavigation {


    override fun getLayoutRes(): Int {
        return R.layout.activity_custom_meal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (intent.getBooleanExtra("is_edit_mode", false)).apply {

            // Inside apply, this is the Boolean edit flag, so it is newInstance's first argument;
            // the wrap is null when the extra is absent or not a UserFoodItemWrap.
            addFragments(
                this@CustomMealActivity,
                AddNewMealFragment.newInstance(
                    this,
                    intent.getParcelableExtra<Parcelable>("user_meal_wrap") as? UserFoodItemWrap
                ),
                R.id.main_content, false, false, true
            )

        }
    }

    override val viewModel: CustomMealViewModel by inject()


    override fun finish() {
        super.finish()
        // 1-> activity we want to open | 2 activity we want to kill
        overridePendingTransition(
            R.anim.slide_in_from_left,
            R.anim.slide_out_to_right
        );
    }

}
