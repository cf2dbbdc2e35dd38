/*
 * Renders CalendarDayCell items in a RecyclerView through the adapter-delegates library.
 * isForViewType claims only CalendarDayCell items, onCreateViewHolder inflates the day layout, and
 * onBindViewHolder hands the cell's calendarHeader to the holder, which sets the day text view to
 * the cellWidth given at construction.
 */
package com.seltafen.fitness.modules.home.calendar.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.home.calendar.CalendarDayCell
import com.seltafen.fitness.modules.home.calendar.CalendarDayModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class CalendarDayDelegate(val cellWidth: Int) :
    AbsListItemAdapterDelegate<CalendarDayCell, Cell, CalendarDayDelegate.CalendarDayViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CalendarDayViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_calendar_day, parent, false)
        return CalendarDayViewHolder(view)
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
       return item is CalendarDayCell
    }

    override fun onBindViewHolder(
        item: CalendarDayCell,
        holder: CalendarDayViewHolder,
        payloads: MutableList<Any>
    ) {
        // The payloads list is not read, so even a partial update rebinds the day text and width.
        holder.bind(item.calendarHeader)
    }

    inner class CalendarDayViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: CalendarDayModel) {
            // The tv_day params are cast to RecyclerView.LayoutParams, so that view must be laid
            // out directly by the RecyclerView. The params are assigned back so the new width
            // takes effect.
            val params: RecyclerView.LayoutParams =
                itemView.findViewById<AppCompatTextView>(R.id.tv_day).layoutParams as RecyclerView.LayoutParams
            params.width = cellWidth
            itemView.findViewById<AppCompatTextView>(R.id.tv_day).layoutParams =
                params
            itemView.findViewById<AppCompatTextView>(R.id.tv_day).text = item.day
        }

    }
}
