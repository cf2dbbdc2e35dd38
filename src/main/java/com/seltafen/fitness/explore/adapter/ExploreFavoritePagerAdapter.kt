/*
 * Backs a ViewPager2 of favorite tabs with one page per config entry, each page a list fragment
 * whose entry type comes from the tab key. A workout key maps to workouts and a nutrition key to
 * food recipes. Any other key makes page creation throw.
 */
package com.seltafen.fitness.explore.adapter

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.seltafen.fitness.explore.ExploreFavoriteListFragment
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreTabType

class ExploreFavoritePagerAdapter(
    val fragment: Fragment,
    val pagerTab: List<ExploreConfig>
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = pagerTab.size

    /**
     * Runs when a page is first needed, so an unmatched key raises IllegalArgumentException only
     * when that page is created, not when the adapter is built.
     */
    override fun createFragment(position: Int): Fragment {
        return when (pagerTab[position].key) {
            ExploreTabType.WORKOUT.value -> ExploreFavoriteListFragment.newInstance(ExploreEntryType.WORKOUTS.value)
            ExploreTabType.NUTRITION.value -> ExploreFavoriteListFragment.newInstance(ExploreEntryType.FOOD_RECIPES.value)
            else -> throw IllegalArgumentException("this ${pagerTab[position].toString()} not yet supported")
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }
}
