/*
 * Supplies the pages of a ViewPager2 owned by the given fragment, with one page per tab title; the
 * attach and bind overrides only delegate to FragmentStateAdapter.
 */
package com.seltafen.fitness.ui.progress.stats.adapter

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.seltafen.fitness.ui.progress.progression.HomeProgressionFragment
import com.seltafen.fitness.ui.progress.stats.StatsPagerFragment

class ProgressPagerAdapter(
    val fragment: Fragment,
    val pagerTab: List<String>) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = pagerTab.size

    override fun createFragment(position: Int): Fragment {
        // Only position 0 is special: with three titles, positions 1 and 2 would both create a
        // StatsPagerFragment.
        return when (position) {
            0 -> HomeProgressionFragment()
            else -> StatsPagerFragment()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }
}
