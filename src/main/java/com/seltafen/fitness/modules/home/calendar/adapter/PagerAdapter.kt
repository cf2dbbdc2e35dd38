/*
 * Splits a date range into weekly pages. Page n covers the seven days starting n*7 days after
 * startDate and carries seven dot-color ordinals taken from dotList. getItem builds a
 * CalendarFragment from getData and stores it by position. getCalendarFragment returns that stored
 * fragment, or null for a position the pager has not built yet.
 */
package com.seltafen.fitness.modules.home.calendar.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.seltafen.fitness.modules.home.calendar.CalendarDayColors
import com.seltafen.fitness.modules.home.calendar.fragment.CalendarData
import com.seltafen.fitness.modules.home.calendar.fragment.CalendarFragment
import com.seltafen.fitness.support.helper.addDays
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import kotlin.math.ceil

/**
 * Milliseconds in one day: 24*60*60*1000 = 86,400,000, typed Long so arithmetic with epoch
 * milliseconds stays in Long.
 */
const val DAY_MILLIS = 24*60*60*1000L

class PagerAdapter(
    private val startDate: Date, private val days: Int,
    private val dotList: List<Int>?, fm: FragmentManager
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Keyed by page position; an entry is overwritten whenever the pager builds that position
     * again.
     */
    private var calendarFrag: HashMap<Int, CalendarFragment> = HashMap()

    override fun getItem(position: Int): Fragment {
        val fragment = CalendarFragment.newInstance(getData(position))
        calendarFrag[position] = fragment
        return fragment
    }

    /**
     * Rounds up so a final partial week still gets a page: 10 days gives ceil(1.43) = 2 pages, and
     * 0 days gives 0 pages.
     */
    override fun getCount(): Int = ceil((days / 7.0)).toInt()

    fun getData(position: Int) : CalendarData {
        // The end of the whole range, the same on every page, unlike dateEnd, which closes only
        // this page's week.
        val endDate = startDate.addDays(days)
        // Page 2 starts 14 days after startDate; dateEnd is 7 days later, so the last page can run
        // past endDate.
        val dateStart = startDate.addDays(position * 7)
        val dateEnd = dateStart.addDays(7)
        // Every path yields exactly seven ordinals; missing data falls back to NO_WORKOUT for the
        // whole week, and days past the end of short data to NO_WORKOUT.
        val dots = dotList?.let {
            // Inside let the list is already non-null, so this branch only catches an empty list.
            if (it.isNullOrEmpty()) {
                val items = ArrayList<Int>()
                for (i in 0..6){
                    items.add(CalendarDayColors.NO_WORKOUT.ordinal)
                }
                items
            } else {
                val startIndex = position * 7
                val endIndex = startIndex + 7

                // A final partial week (e.g. 10 entries, page 1 needs 7..14) keeps the colors it
                // has (7..9) and fills the days past the list with NO_WORKOUT.
                if (endIndex > it.size) {
                    val items = ArrayList<Int>()
                    for (i in 0..6){
                        items.add(it.getOrNull(startIndex + i) ?: CalendarDayColors.NO_WORKOUT.ordinal)
                    }
                    items
                } else {
                    // A full week inside the list, for example indices 7..13 for page 1.
                    it.subList(startIndex, endIndex)
                }
            }
        } ?: run {
            // Reached only when dotList itself is null.
            val items = ArrayList<Int>()
            for (i in 0..6){
                items.add(CalendarDayColors.NO_WORKOUT.ordinal)
            }
            items
        }
        return CalendarData(dateStart, dateEnd, endDate, dots)
    }

    fun getCalendarFragment(index: Int): CalendarFragment? {
        return calendarFrag[index]
    }
}
