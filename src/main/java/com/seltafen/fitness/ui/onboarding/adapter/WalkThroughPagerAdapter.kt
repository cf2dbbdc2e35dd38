/*
 * Feeds a ViewPager2 exactly three walk-through pages, each a WalkThroughFragment built from its
 * position.
 */
package com.seltafen.fitness.ui.onboarding.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.seltafen.fitness.ui.onboarding.fragments.WalkThroughFragment

class WalkThroughPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa)
{

    private val WALK_THROUGH_PAGES = 3

    override fun getItemCount(): Int = WALK_THROUGH_PAGES

    /**
     * Position runs from 0 to 2, below getItemCount.
     */
    override fun createFragment(position: Int): Fragment {
        return WalkThroughFragment.newInstance(position)
    }
}
