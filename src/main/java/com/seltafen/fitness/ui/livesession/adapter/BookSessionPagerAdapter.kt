/*
 * Pages a ViewPager2 by week, with one page per entry in weekIdList, each built as a
 * SessionAvailabilityPagerFragment from the week cell at that position.
 */
package com.seltafen.fitness.ui.livesession.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.modules.home.cell.BookSessionWeekCell
import com.seltafen.fitness.ui.livesession.fragment.SessionAvailabilityPagerFragment

class BookSessionPagerAdapter(val weekIdList: List<BookSessionWeekCell>, fa: FragmentActivity) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int {
        return weekIdList.size
    }

    /**
     * The pager only asks for positions from 0 until getItemCount.
     */
    override fun createFragment(position: Int): Fragment {
        return SessionAvailabilityPagerFragment.newInstance(weekIdList[position])
    }
}
