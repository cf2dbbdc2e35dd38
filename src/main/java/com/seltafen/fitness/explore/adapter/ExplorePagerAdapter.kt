/*
 * Backs a ViewPager2 of explore tabs with one HomeExploreFragment per config entry, and hands each
 * fragment its own config. getPagerItem lets callers look up the config behind a position.
 */
package com.seltafen.fitness.explore.adapter

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.seltafen.fitness.explore.HomeExploreFragment
import com.seltafen.repository.data.ExploreConfig

class ExplorePagerAdapter(
    val fragment: Fragment,
    val pagerTab: List<ExploreConfig>
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = pagerTab.size

    override fun createFragment(position: Int): Fragment {
           return HomeExploreFragment.newInstance(pagerTab[position])
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Returns null for an out-of-range position instead of throwing; for example, position 3 with
     * three tabs gives null.
     */
    fun getPagerItem(position: Int): ExploreConfig? = pagerTab.getOrNull(position)
}
