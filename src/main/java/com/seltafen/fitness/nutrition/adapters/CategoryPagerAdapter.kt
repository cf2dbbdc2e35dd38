/*
 * Supplies food category pages to a ViewPager2, each a FoodListFragment keyed by a SECTION
 * ordinal. With a suggested meal the pages are meal plan, recent and my food. Without one they are
 * recent and my food.
 */
package com.seltafen.fitness.nutrition.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.nutrition.fragments.FoodListFragment
import com.seltafen.fitness.nutrition.vms.SECTION

class CategoryPagerAdapter(
    val activity: FragmentActivity,
    private val hasSuggestedMeal: Boolean
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return if (hasSuggestedMeal) 3 else 2
    }

    override fun createFragment(position: Int): Fragment {
        // Example: with hasSuggestedMeal false the count is 2, so position 0 gives RECENT and 1
        // gives MY_FOOD. Any position from 2 up also gives MY_FOOD.
        return when (position) {
            0 -> FoodListFragment.instance(if (hasSuggestedMeal) SECTION.MEAL_PLAN.ordinal else SECTION.RECENT.ordinal)
            1 -> FoodListFragment.instance(if (hasSuggestedMeal) SECTION.RECENT.ordinal else SECTION.MY_FOOD.ordinal)
            2 -> {
                FoodListFragment.instance(SECTION.MY_FOOD.ordinal)
            }
            else -> {
                FoodListFragment.instance(SECTION.MY_FOOD.ordinal)
            }
        }
    }
}
