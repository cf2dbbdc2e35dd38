/*
 * Draws CalendarDateCell items as day cells with a fixed width, the two-digit day, a status dot
 * colored by ordinal and a selected background. A bind with no payloads draws everything and
 * installs the click handler. A bind with DateSelectionData payloads only switches the selected
 * look through changeSelectedState. Each holder compares the item's yyyyMMdd date with today's
 * date to highlight today, and a tap on a clickable date sends the adapter position and date
 * string to the optional listener.
 */
package com.seltafen.fitness.modules.home.calendar.delegates

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.home.calendar.CalendarDateCell
import com.seltafen.fitness.modules.home.calendar.CalendarDateModel
import com.seltafen.fitness.modules.home.calendar.CalendarDayColors
import com.seltafen.fitness.modules.home.calendar.DateSelectionListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class CalendarDateDelegate(
    val cellWidth: Int,
    val dateSelectionListener: DateSelectionListener?
) :
    AbsListItemAdapterDelegate<CalendarDateCell, Cell, CalendarDateDelegate.CalendarDateViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): CalendarDateViewHolder {
        return CalendarDateViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_calendar_date, parent, false)
        )
    }

    /**
     * Claims only CalendarDateCell items, so any other Cell type in the same list needs its own
     * delegate.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CalendarDateCell
    }

    override fun onBindViewHolder(
        item: CalendarDateCell,
        holder: CalendarDateViewHolder,
        payloads: MutableList<Any>
    ) {

        // Payload binds keep the width, day text and click handler from the last full bind and
        // ignore payloads of any other type; if several DateSelectionData arrive, the last one
        // decides the state.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                if (it is DateSelectionData) {
                    holder.changeSelectedState(item.calendarDate, it.isSelected)
                }
            }
        } else {
            holder.bind(item.calendarDate)
        }
    }

    inner class CalendarDateViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Read once when the holder is created and reused for every bind, then compared as a plain
         * yyyyMMdd string with item.date.
         */
        private val currentDate: String = DateHelper.getCurrentDate("yyyyMMdd")
        fun bind(item: CalendarDateModel) {
            // The cast holds only if cl_date is the inflated root, whose params come from the
            // RecyclerView.
            var dateLayoutParams = itemView.findViewById<ConstraintLayout>(R.id.cl_date).layoutParams as RecyclerView.LayoutParams
            dateLayoutParams.width = cellWidth
            // Assigning the params back makes the new width take effect on the next layout.
            itemView.findViewById<ConstraintLayout>(R.id.cl_date).layoutParams = dateLayoutParams

            // A yyyyMMdd input becomes its two-digit day; a null result from formatDate leaves the
            // label empty.
            itemView.findViewById<AppCompatTextView>(R.id.tv_date).text =
                DateHelper.formatDate("yyyyMMdd", "dd", item.date) ?: ""

            // The dot color is set before the selection branch, which may then hide the dot while
            // the cell is selected.
            setDotColor(item.dotColor)
            if (item.isSelected) {
                itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.tv_date)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.white))

                itemView.findViewById<View>(R.id.bg_selected).visibility = View.VISIBLE

                // A selected cell for today gets bg_calendar_day; any other selected date gets
                // bg_calendar_day_black.
                itemView.findViewById<View>(R.id.bg_selected).setBackgroundResource(
                    if (currentDate == item.date) R.drawable.bg_calendar_day else R.drawable.bg_calendar_day_black
                )
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.VISIBLE
                // When not selected, today's text uses fd_highlight and every other day uses
                // color_calendar_black.
                itemView.findViewById<AppCompatTextView>(R.id.tv_date)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            if (currentDate == item.date) R.color.fd_highlight else R.color.color_calendar_black
                        )
                    )

                itemView.findViewById<View>(R.id.bg_selected).visibility = View.GONE
            }

            // Runs after the selection colors, so faded_text replaces them on any non-clickable
            // date, whether selected or not.
            if(!item.isClickable) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_date)
                    .setTextColor(ContextCompat.getColor(
                        itemView.context,
                        R.color.faded_text))
            }

            // Installed again on every full bind and captures this item; adapterPosition is read
            // at tap time and can be -1 (NO_POSITION) while the holder is being removed.
            itemView.findViewById<ConstraintLayout>(R.id.cl_date).setOnClickListener {
                if (item.isClickable) {
                    dateSelectionListener?.onDateSelected(adapterPosition, item.date)
                }
            }
        }

        /**
         * Picks a tint by ordinal and applies it in SRC mode. NOT_STARTED, NO_WORKOUT and
         * unmatched values all use calendar_gray, and REST_DAY uses transparent. Every branch sets
         * the dot visible, which also undoes the GONE that a selected full bind applies.
         */
        private fun setDotColor(dotColor: Int) {
            when {
                dotColor == CalendarDayColors.NOT_COMPLETED.ordinal -> {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.calendar_missed),
                        PorterDuff.Mode.SRC
                    )
                }
                (dotColor == CalendarDayColors.COMPLETED.ordinal) -> {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.calendar_completed),
                        PorterDuff.Mode.SRC
                    )
                }
                (dotColor == CalendarDayColors.NOT_STARTED.ordinal) -> {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.calendar_gray),
                        PorterDuff.Mode.SRC
                    )
                }
                (dotColor == CalendarDayColors.PARTIAL.ordinal) -> {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.calendar_partial),
                        PorterDuff.Mode.SRC
                    )
                }
                (dotColor == CalendarDayColors.NO_WORKOUT.ordinal) -> {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.calendar_gray),
                        PorterDuff.Mode.SRC
                    )
                }
                (dotColor == CalendarDayColors.REST_DAY.ordinal) -> {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.transparent),
                        PorterDuff.Mode.SRC
                    )
                }
                else -> {
                    // Covers any ordinal not matched above, for example a value outside
                    // CalendarDayColors.
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.iv_dot).setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.calendar_gray),
                        PorterDuff.Mode.SRC
                    )
                }
            }
        }

        /**
         * Payload path, used without a full rebind. Compared with bind, it leaves the dot visible
         * when selected, never applies faded_text, keeps whatever background drawable the last
         * full bind chose, and marks today in dodger_blue instead of fd_highlight.
         */
        fun changeSelectedState(item: CalendarDateModel, state: Boolean) {
            if (state) {
                setDotColor(item.dotColor)

                view.findViewById<AppCompatTextView>(R.id.tv_date)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.white))

                view.findViewById<View>(R.id.bg_selected).visibility = View.VISIBLE
            } else {
                setDotColor(item.dotColor)

                view.findViewById<AppCompatTextView>(R.id.tv_date)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_calendar_black
                        )
                    )

                view.findViewById<View>(R.id.bg_selected).visibility = View.GONE
            }


            // Checked last, so today's dodger_blue text replaces the color set by either branch
            // above.
            if (item.date == currentDate) {
                view.findViewById<AppCompatTextView>(R.id.tv_date)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.dodger_blue))
            }
        }

    }
}
