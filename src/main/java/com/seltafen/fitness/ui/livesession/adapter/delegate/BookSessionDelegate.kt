/*
 * Builds one list row per BookSessionDayCell: a heading with the day's date and one chip per time
 * slot, which reports a checked slot to the BookSessionListener. The adapter-delegates manager
 * calls isForViewType before binding. That call stores the list size in itemCount, and bind
 * compares the holder's adapter position with it so the placeholder shows under the final row
 * only. The view holder reads itemCount from the delegate, so it must be an inner class.
 */
package com.seltafen.fitness.ui.livesession.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.BookSessionDayCell
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.livesession.adapter.BookSessionAdapter
import com.google.android.material.chip.Chip
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_book_live_session.view.*
import java.util.Calendar

class BookSessionDelegate(private val listener: BookSessionAdapter.BookSessionListener) :
    AbsListItemAdapterDelegate<BookSessionDayCell, Cell, BookSessionDelegate.BookSessionDelegateViewHolder>() {

    /**
     * List size as last seen by isForViewType; 0 until that runs.
     */
    var itemCount: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): BookSessionDelegateViewHolder {
        val viewHolder = BookSessionDelegateViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_book_live_session, parent, false))
        return viewHolder
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        // Recorded here because onBindViewHolder is not given the list, and bind needs the size to
        // find the last row.
        this.itemCount = items.size
        return item is BookSessionDayCell
    }

    override fun onBindViewHolder(
        item: BookSessionDayCell,
        holder: BookSessionDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item, listener)
    }

    inner class BookSessionDelegateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            item: BookSessionDayCell,
            listener: BookSessionAdapter.BookSessionListener
        ) {
            val screenWidth: Int = getScreenWidth()
            // item.date is read as yyyyMMdd and shown as weekday, day, short month and year.
            itemView.tvWeekTitle.text =
                DateHelper.parseDate(DateHelper.getDate(item.date, "yyyyMMdd"), "EEE, dd MMM yyyy")

            // Holders are recycled, so the chips of the previously bound day are cleared before
            // this day's slots are added.
            itemView.grpTime.removeAllViews()
            for (itemChip in item.timeList) {
                val chip = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.item_book_live_session_chip, itemView.grpTime, false) as Chip
                val padding25 =
                    itemView.context.dipToPixels(itemView.context.resources.getDimension(com.seltafen.fitness.ui.R.dimen.padding_25))
                // Three chips per row: with a 1080-pixel screen and padding25 at 60, each chip is
                // (1080 - 60) / 3 = 340 pixels wide.
                chip.layoutParams.width = (screenWidth - padding25) / 3
                chip.text = DateHelper.parseDate(itemChip.date.time, "hh:mm aaa")
                // Disabled slots are still shown but cannot be checked.
                chip.isEnabled = !itemChip.isDisabled
                // Only a change to checked notifies the listener; unchecking is ignored.
                chip.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        listener.onTimeSelected(itemChip)
                        chip.performClick()
                    }
                }
                // The id is the slot's index in timeList, so the ids within one day start at 0.
                chip.id = item.timeList.indexOf(itemChip)
                itemView.grpTime.addView(chip)
            }

            //Show the placeholder only below the last item
            if (adapterPosition == itemCount - 1) {
                itemView.fakePlaceholder.visibility = View.VISIBLE
            } else {
                itemView.fakePlaceholder.visibility = View.GONE
            }
        }

        /**
         * Turns a 24-hour H:M string into 12-hour text: "14:05" sets hour 14 and minute 5 and
         * formats as 02:05 with the day-period marker. Text without a colon is returned unchanged,
         * and a non-numeric part becomes 0.
         */
        private fun getReadableTime(time: String): CharSequence {
            if (!time.contains(":")) return time

            val calendar = Calendar.getInstance()

            val parts = time.split(":")
            with(CalendarExtension) {
                calendar.setField(Calendar.HOUR_OF_DAY, parts[0].toIntOrNull() ?: 0)
                    .setField(Calendar.MINUTE, parts[1].toIntOrNull() ?: 0)
            }

            // Falls back to an empty string when parseDate returns null.
            return DateHelper.parseDate(calendar.time, "hh:mm aaa") ?: ""
        }
    }
}
