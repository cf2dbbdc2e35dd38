/*
 * A ViewPager2 adapter that builds exercise progression list fragments, passing true to
 * newInstance only when the position is 1. Tab titles for positions 0 and 1 come from string
 * resources, and any other position throws.
 */
package com.seltafen.fitness.ui.progress.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.progress.progression.ExerciseProgressionListFragment

class ExerciseProgressionPagerAdapter(val fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    /**
     * Page count reported to ViewPager2.
     */
    val fragmentCount = 1

    override fun getItemCount(): Int {
        return fragmentCount
    }

    override fun createFragment(position: Int): Fragment {
        return ExerciseProgressionListFragment.newInstance(position == 1)
    }

    fun getTabTitle(position: Int): String {
        return when (position) {
            0 -> fragmentActivity.resources.getString(R.string.ex_tab_all)
            1 -> fragmentActivity.resources.getString(R.string.ex_tab_favorites)
            else -> {
                throw IllegalArgumentException("only two tab supported. Add another if needed first")
            }
        }
    }
}
