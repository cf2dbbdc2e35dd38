/*
 * Supplies search pages to a ViewPager2. When showTrainerFood is true it shows a trainer food
 * list, then the general search list. Otherwise it shows the search list alone.
 */
package com.seltafen.fitness.nutrition.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.nutrition.fragments.FoodListFragment
import com.seltafen.fitness.nutrition.vms.SECTION

class FoodQuerySearchPagerAdapter(
    val showTrainerFood: Boolean,
    val activity: FragmentActivity
) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return if (showTrainerFood) 2 else 1
    }

    override fun createFragment(position: Int): Fragment {
        // Built first and returned for every case except the trainer page at position 0.
        val fragment = FoodListFragment.instance(SECTION.SEARCH.ordinal)
        // Example: with showTrainerFood false the count is 1, so only position 0 is requested and
        // it returns SEARCH.
        return when (position) {
            0 -> {
                if (showTrainerFood) FoodListFragment.instance(SECTION.TRAINER_FOOD.ordinal) else fragment
            }
            1 -> {
                fragment
            }
            else -> {
                fragment
            }
        }
    }
}
