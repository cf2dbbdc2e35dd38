/*
 * Shows a horizontal strip of date cells, each one seventh of the screen width, built by the view
 * model from the CalendarData argument. Tapping a date moves the selection flag between cells,
 * refreshes only the two affected rows with a DateSelectionData payload, posts a ClickDataClass
 * event and stores the date in CalendarExtension. notifyAdapter lets callers swap in new dates or
 * dot values, and dot values remembered in calendarDotList are applied again in onViewCreated.
 */
package com.seltafen.fitness.modules.home.calendar.fragment

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.home.calendar.CalendarDateCell
import com.seltafen.fitness.modules.home.calendar.ClickDataClass
import com.seltafen.fitness.modules.home.calendar.DateSelectionListener
import com.seltafen.fitness.modules.home.calendar.adapter.DateAdapter
import com.seltafen.fitness.modules.home.calendar.delegates.DateSelectionData
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell

class CalendarFragment : AbstractCalendarFragment(), DateSelectionListener {

    override fun getLayoutRes(): Int = R.layout.fragment_calendar

    private var calendarData: CalendarData? = null
    private var dateAdapter: DateAdapter? = null
    private var cellList: MutableList<CalendarDateCell>? = null
    /**
     * Dot values kept from notifyAdapter so they replace the parcelled ones when the view is
     * created or recreated.
     */
    private var calendarDotList: List<Int>? = null

    companion object {
        fun newInstance(calendarData: CalendarData): CalendarFragment {
            val calendarFragment = CalendarFragment()
            val bundle = Bundle()
            bundle.putParcelable("calendarData", calendarData)
            calendarFragment.arguments = bundle
            return calendarFragment
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            calendarData = it.getParcelable("calendarData")
            requireView().findViewById<RecyclerView>(R.id.rv_calendar).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            dateAdapter = DateAdapter(calculateCellWidth(), this)
            requireView().findViewById<RecyclerView>(R.id.rv_calendar).adapter = dateAdapter
            // Applied after the arguments are read, so dots pushed earlier through notifyAdapter
            // win over the parcelled list.
            calendarDotList?.let{temp->
                calendarData?.dotList = temp
            }
            // This is a safe cast: if the result is not a MutableList<CalendarDateCell>, cellList
            // stays null and the adapter gets no data.
            cellList = viewModel.getCellList(calendarData) as? MutableList<CalendarDateCell>
            cellList?.let { temp ->
                dateAdapter?.setData(temp)
            }
        }
    }

    private fun calculateCellWidth(): Int {
        val activity = (context as? AppCompatActivity)
        val widthPixels = if (activity != null) {
            val displayMetrics = DisplayMetrics()
            activity.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            // Seven cells fill the width, so 1080 pixels gives 154 per cell. Without an
            // AppCompatActivity the width is 0.
            displayMetrics.widthPixels / 7
        } else {
            0
        }
        return widthPixels
    }

    override fun onDateSelected(index: Int, date: String) {
        // selectedIndex lives in the view model, so tapping the current index does nothing, and -1
        // means no date was selected yet.
        if (viewModel.selectedIndex != index) {
            if (viewModel.selectedIndex != -1) {
                cellList?.get(viewModel.selectedIndex)?.calendarDate?.isSelected = false
                dateAdapter?.notifyItemChanged(viewModel.selectedIndex, DateSelectionData(false))
            }
            cellList?.get(index)?.calendarDate?.isSelected = true
            viewModel.selectedIndex = index
            dateAdapter?.notifyItemChanged(viewModel.selectedIndex, DateSelectionData(true))
            FitnessEventBus.postEvent(ClickDataClass(index, date))
            CalendarExtension.setSelectedDate(date)
        }
    }

    fun notifyAdapter(
        dotList: List<Int>? = null,
        calData: CalendarData? = null
    ) {
        calData?.let {
            calendarData = it
        }
        dotList?.let {
            calendarDotList = it
            calendarData?.dotList = it
        }
        dateAdapter?.let {
            // Nothing happens before onViewCreated has created the adapter. After that, every cell
            // is rebuilt from the current calendarData.
            it.setData(viewModel.getCellList(calendarData) as MutableList<Cell>)
        }
    }


}
