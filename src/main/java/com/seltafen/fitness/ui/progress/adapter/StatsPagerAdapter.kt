/*
 * A pager that holds one statistics fragment per date-range tab, all rebuilt whenever setData
 * replaces the list. getItemPosition returns POSITION_NONE, so after each notify every existing
 * page is dropped and recreated instead of keeping fragments built for earlier ranges. Titles join
 * an optional tab title with the formatted range.
 */
package com.seltafen.fitness.ui.progress.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.seltafen.fitness.modules.progress.viewmodel.StatsTabModel
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.progress.stats.StatsFragment

class StatsPagerAdapter(fragmentManager: FragmentManager, val context: Context) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The list starts empty, so no pages exist until setData is called.
     */
    private var statsRangeList: List<StatsTabModel> = mutableListOf()

    override fun getItem(position: Int): Fragment {
        return StatsFragment.newInstance(statsRangeList[position])
    }

    override fun getCount(): Int = statsRangeList.size

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /**
     * An empty list yields an empty title instead of an index error.
     */
    override fun getPageTitle(position: Int): CharSequence {
        if (statsRangeList.isEmpty())
            return ""
        val startDate = DateHelper.formatDate(
            "yyyyMMdd",
            "dd MMM",
            statsRangeList[position].tabStartDate
        )
        val endDate = DateHelper.formatDate("yyyyMMdd", "dd MMM", statsRangeList[position].tabEndDate)
        // When both ends format to the same day, only one date is shown; otherwise "start - end".
        val formattedDate = if (startDate == endDate) {
            startDate.toString()
        } else {
            "$startDate - $endDate"
        }
        // A non-empty tab title is placed before the dates with a middle dot between them.
        return if (statsRangeList[position].tabTitle.isEmpty()) {
            formattedDate
        } else {
            "${statsRangeList[position].tabTitle} \u00b7 $formattedDate"
        }
    }

    fun setData(weekIdList: List<StatsTabModel>) {
        this.statsRangeList = weekIdList
        notifyDataSetChanged()
    }

}
