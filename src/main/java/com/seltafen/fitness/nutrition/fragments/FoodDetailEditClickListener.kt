/*
 * Opens CustomMealActivity in edit mode for a user-created food. It passes the cached wrap under
 * "user_meal_wrap" and true under "is_edit_mode", starts the activity for a result, and applies a
 * slide-in transition.
 */
package com.seltafen.fitness.nutrition.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.activities.CustomMealActivity
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.core.UserFoodItemRepository
import com.seltafen.repository.data.Food

/**
 * Clicks do nothing unless the food is a user food item.
 */
internal class FoodDetailEditClickListener(private val food: Food, private val fragment: FoodDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (food is UserFoodItemWrap) {
            val intent = Intent(fragment.activity, CustomMealActivity::class.java)
            val bundle = Bundle()
            // The cached copy at the item's remote path is passed on, together with the edit-mode
            // flag.
            bundle.putParcelable("user_meal_wrap", UserFoodItemRepository.getCachedData(food.remotePath))
            bundle.putBoolean("is_edit_mode", true)
            intent.putExtras(bundle)
            // RC_EDIT_FOOD lets the fragment pick out this result in onActivityResult.
            fragment.startActivityForResult(intent, RC_EDIT_FOOD)
            // The transition is applied right after the activity starts, which is when
            // overridePendingTransition takes effect; a fragment with no activity skips it.
            fragment.activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }
    }
}
