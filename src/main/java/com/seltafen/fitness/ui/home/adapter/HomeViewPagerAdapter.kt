/*
 * Supplies one HomeFragment page per plan day to a ViewPager, mapping each position to a week id
 * by integer division by 7. Pages past a cutoff are created with shouldShowData false. setData
 * must run before the pager asks for pages, because getCount and getItem read the fields it sets.
 */
package com.seltafen.fitness.ui.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.seltafen.fitness.ui.home.cardView.HomeFragment

class HomeViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var weekIdList: List<String> = mutableListOf()
    private var totalDuration = 0
    private var currentDayIndex = 0
    private var weekThreshold = 1

    override fun getItem(position: Int): Fragment {
        // Day 15 falls in week 15 / 7 = 2, so it needs at least three week ids; a shorter list
        // throws.
        val weekId = position / 7
        if (weekId >= weekIdList.size) {
            throw ArrayIndexOutOfBoundsException("Week id not present for the day")
        }
        val homeFragment = HomeFragment.newInstance(
            weekIdList[weekId],
            position,
            position < getPlanDurationToShow()
        )
        return homeFragment
    }

    override fun getCount(): Int {
        return totalDuration
    }

    fun setData(
        totalDuration: Int,
        weekIdList: List<String>,
        currentDayIndex: Int,
        notifyData: Boolean = true,
        weekThreshold: Int = 1
    ) {
        this.totalDuration = totalDuration
        this.weekIdList = weekIdList
        this.currentDayIndex = currentDayIndex
        this.weekThreshold = weekThreshold
        // HomePagerFragment passes false, so the pager sees a new count only after a later
        // notifyDataSetChanged.
        if (notifyData)
            notifyDataSetChanged()
    }

    private fun getPlanDurationToShow(): Int {
        // End of the current week plus (weekThreshold - 1) more weeks, capped at the plan length
        val duration =
            (7 - currentDayIndex % 7) + currentDayIndex - 7 + (weekThreshold * 7)
        // With currentDayIndex 9 and weekThreshold 2 the sum is 5 + 9 - 7 + 14 = 21, so days 0 to
        // 20 show data. A two-week plan caps this at 14.
        return if (duration > (weekIdList.size * 7)) weekIdList.size * 7 else duration
    }
}
