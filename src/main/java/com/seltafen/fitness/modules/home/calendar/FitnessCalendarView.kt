/*
 * Shows a plan calendar one week per page: a horizontal RecyclerView of weekday names sits above a
 * ViewPager of CalendarFragment pages built by PagerAdapter from the plan start date. setData must
 * run first, since it stores planStartDate and creates pagerAdapter; onWeekChanged and
 * onPageChanged skip their work while planStartDate is null. Swiping to a week, jumping to a plan
 * day with onPageChanged, and click events from FitnessEventBus all report a date through
 * CalendarEventListener. CalendarExtension.selectedDate holds the current selection, and the swipe
 * and jump paths check it so they don't report the same date again.
 */
package com.seltafen.fitness.modules.home.calendar

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.home.calendar.adapter.DayAdapter
import com.seltafen.fitness.modules.home.calendar.adapter.PagerAdapter
import com.seltafen.fitness.modules.home.calendar.fragment.CalendarFragment
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.addDays
import com.seltafen.fitness.ui.R
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.layout_calendar_view.view.*
import org.greenrobot.eventbus.Subscribe

class FitnessCalendarView constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs),
    DateSelectionListener {

    private lateinit var dayAdapter: DayAdapter
    private var planStartDate: Date? = null

    private var pagerAdapter: PagerAdapter? = null
    /**
     * One seventh of the screen width in pixels, handed to DayAdapter; stays 0 when the context is
     * not an AppCompatActivity.
     */
    private var cellWidth: Int = 0
    /**
     * Starts false, so the first onPageSelected picks no date; onPageChanged clears it before
     * moving the pager itself, and every onPageSelected sets it back to true.
     */
    private var userInitiatedScroll = false
    /**
     * Page shown before the latest selection; onWeekChanged compares against it to detect a
     * backward swipe.
     */
    private var lastPosition = 0

    private var dotList: List<Int>? = null

    private var calendarEventListener: CalendarEventListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_calendar_view, this, true)
        // Must run before DayAdapter is built below, because the adapter takes cellWidth.
        calculateCellWidth()
        rv_day.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        setListeners()

        dayAdapter = DayAdapter(cellWidth)
        rv_day.adapter = dayAdapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribed only while attached, so listenToClickEvent gets events only during that time.
        FitnessEventBus.subscribe(this)
    }

    override fun onDetachedFromWindow() {
        FitnessEventBus.unSubscribe(this)
        super.onDetachedFromWindow()
    }

    private fun setListeners() {
        vp_calendar.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Reports a 1-based week number, so page 0 is week 1.
                calendarEventListener?.onWeekChanged(position + 1)
                if (userInitiatedScroll) {
                    onWeekChanged(position)
                }
                userInitiatedScroll = true

                // Posted rather than run inline, so the refresh happens after the page change has
                // been handled; instantiateItem supplies the fragment when the adapter has none
                // cached.
                postDelayed({
                    val calendarFragment = pagerAdapter?.getCalendarFragment(position)
                    if (calendarFragment == null) {
                        ((pagerAdapter?.instantiateItem(vp_calendar, position)) as? CalendarFragment)?.notifyAdapter()
                    } else {
                        pagerAdapter?.getCalendarFragment(position)?.notifyAdapter()
                    }
                }, 0)
                // Updated last, so onWeekChanged above still compares against the previous page.
                lastPosition = position
            }
        })
    }

    fun onWeekChanged(pagePosition: Int) {
        // Days from the plan start to this page's first day, e.g. page 2 gives 14, a week of
        // start+14 to start+20.
        val numberOfDays = pagePosition * 7
        planStartDate?.let { startDate ->
            val weekStart = startDate.addDays(numberOfDays)
            val weekEnd = weekStart.addDays(6)
            val today = Calendar.getInstance().time
            var selectedDate: String?
            val selectedDateIndex: Int
            // True when today falls on any of the seven days; comparing with the day after weekEnd
            // includes all times on weekEnd.
            if (weekStart <= today && today < weekEnd.addDays(1)) {
                selectedDate = DateHelper.getCurrentDate("yyyyMMdd")
                // Today's position within the week, e.g. 16 days after the start gives 16 % 7 = 2.
                selectedDateIndex = CheckInUtils.getDisplayDaysDifference(selectedDate, DateHelper.parseDate(planStartDate, "yyyyMMdd"), "yyyyMMdd") % 7
            } else if (lastPosition > pagePosition) {
                selectedDate = DateHelper.parseDate(weekEnd, "yyyyMMdd")
                selectedDateIndex = 6
            } else {
                selectedDate = DateHelper.parseDate(weekStart, "yyyyMMdd")
                // numberOfDays is a multiple of 7, so this index is always 0, the week's first
                // day.
                selectedDateIndex = numberOfDays % 7
            }

            // Listeners hear only about a date that differs from the stored selection.
            if (selectedDate != null && CalendarExtension.selectedDate != selectedDate) {
                CalendarExtension.selectedDate = selectedDate
                onDateSelected(selectedDateIndex, selectedDate)
            }

            ((pagerAdapter?.instantiateItem(vp_calendar, pagePosition)) as? CalendarFragment)?.notifyAdapter()
        }
    }

    fun setCalendarEventListener(calendarEventListener: CalendarEventListener) {
        this.calendarEventListener = calendarEventListener
    }

    fun setData(weekNo: Int, startDate: Date, duration: Int,dotList: List<Int>? , fm: FragmentManager) {
        // weekNo is reported before the pager gets its new adapter.
        calendarEventListener?.onWeekChanged(weekNo)
        planStartDate = startDate
        pagerAdapter = PagerAdapter(startDate, duration, dotList, fm)
        vp_calendar.adapter = pagerAdapter

        val list = ArrayList<CalendarDayCell>()

        val calendar = Calendar.getInstance(Locale.getDefault()).also { it.time = startDate }
        for (i in 0..6) {
            // First three letters of each weekday name, starting from the start date's weekday, so
            // a Wednesday start labels Wed through Tue.
            list.add(CalendarDayCell(CalendarDayModel(DateHelper.format("EEEE", calendar.time).substring(0, 3))))
            calendar.add(Calendar.DATE, 1)
        }

        dayAdapter.setData(list)
    }

    fun changeCalendarData(index: Int?, dotList: List<Int>?) {
        index?.let {
            // index counts plan days, e.g. 10 gives page 1, covering days 7 to 13; only the page
            // being shown is refreshed.
            val chunkIndex = it / 7
            if (vp_calendar.currentItem == chunkIndex) {

                val start = chunkIndex * 7

                val end = start + 7

                // Dots are passed when the list reaches into this week; days past its end (a final
                // partial week) get NO_WORKOUT, so the page always gets seven.
                if (start < dotList?.size ?: 0)
                    (pagerAdapter?.getCalendarFragment(vp_calendar.currentItem) ?: (
                            (pagerAdapter?.instantiateItem(vp_calendar, vp_calendar.currentItem))
                                    as? CalendarFragment))?.notifyAdapter(
                        (start until end).map { day -> dotList?.getOrNull(day) ?: CalendarDayColors.NO_WORKOUT.ordinal }
                    )
            }
        }
    }

    private fun calculateCellWidth() {
        (context as? AppCompatActivity)?.let {
            val metrics = DisplayMetrics()
            it.windowManager?.defaultDisplay?.getMetrics(metrics)
            // Integer division drops any remainder pixels.
            cellWidth = metrics.widthPixels / 7
        }
    }


    /**
     * position counts days from the plan start, e.g. 9 selects start+9 with in-week index 2 on
     * page 1.
     */
    fun onPageChanged(position: Int) {
        planStartDate?.let { startDate ->
            val currentDate = startDate.addDays(position)
            val date = DateHelper.parseDate(currentDate, "yyyyMMdd")
            if (date != null && CalendarExtension.selectedDate != date) {
                CalendarExtension.selectedDate = date
                onDateSelected(position % 7, date)
            }

            val pagePosition = position / 7

            if (vp_calendar.currentItem != pagePosition) {
                // Programmatic page change: onPageSelected must not reselect a date for this week
                userInitiatedScroll = false
                // This triggers onPageSelected, which skips onWeekChanged because of the flag
                // cleared above and then sets it back to true.
                vp_calendar.setCurrentItem(pagePosition, true)
            }

            ((pagerAdapter?.instantiateItem(vp_calendar, pagePosition)) as? CalendarFragment)?.notifyAdapter(
                calData = (pagerAdapter as PagerAdapter).getData(pagePosition)
            )
        }
    }

    /**
     * Passes selections reported through DateSelectionListener on to the outer listener.
     */
    override fun onDateSelected(index: Int, date: String) {
        calendarEventListener?.onDateSelected(index, date)
    }

    /**
     * Receives click events posted through FitnessEventBus, which this view subscribes to while it
     * is attached to a window.
     */
    @Subscribe
    fun listenToClickEvent(clickData: ClickDataClass) {
        // Forwarded as is, without updating CalendarExtension.selectedDate or checking it for a
        // repeat.
        calendarEventListener?.onDateSelected(clickData.index, clickData.date)
    }

}
