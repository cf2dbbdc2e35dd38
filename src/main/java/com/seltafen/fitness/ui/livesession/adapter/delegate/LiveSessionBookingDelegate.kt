/*
 * Renders one booking in a live-session history list from a LiveSessionBookingCell: the day and
 * short month of the booking date, its time and duration, and a coloured status label. The
 * delegate matches cells by type, inflates the row layout and passes each cell to the holder's
 * bind. bind converts the raw status string to a BookingStatus before choosing the label text and
 * colour.
 */
package com.seltafen.fitness.ui.livesession.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.LiveSessionBookingCell
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.livesession.adapter.LiveSessionHistoryAdapter
import com.seltafen.repository.data.BookingStatus
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_live_session_booking.view.*
import java.util.Calendar
import java.util.Locale

class LiveSessionBookingDelegate(private val listener: LiveSessionHistoryAdapter.LiveSessionListener) :
    AbsListItemAdapterDelegate<LiveSessionBookingCell, Cell, LiveSessionBookingDelegate.LiveSessionBookingDelegateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): LiveSessionBookingDelegateViewHolder {
        val viewHolder = LiveSessionBookingDelegateViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_live_session_booking, parent, false))
        return viewHolder
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is LiveSessionBookingCell
    }

    override fun onBindViewHolder(
        item: LiveSessionBookingCell,
        holder: LiveSessionBookingDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item, listener)
    }

    class LiveSessionBookingDelegateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            item: LiveSessionBookingCell,
            listener: LiveSessionHistoryAdapter.LiveSessionListener
        ) {
            val date = Calendar.getInstance()
            // item.date must match yyyy-MM-dd; the Calendar is used only to pull out the day of
            // month and the month.
            date.time = DateHelper.getDate(item.date, "yyyy-MM-dd")
            // Plain integer text, so a date ending in -07 shows as 7, without a leading zero.
            itemView.tvDate.text = date.get(Calendar.DAY_OF_MONTH).toString()
            // Short month name in the device's default locale, so the label follows the language
            // setting.
            itemView.tvMonth.text = date.getDisplayName(
                Calendar.MONTH,
                Calendar.SHORT,
                Locale.getDefault()
            )

            itemView.tvTime.text = item.time
            // Duration is shown as minutes: 45 becomes "45 mins".
            itemView.tvDuration.text = "${item.duration} mins"
            // Booked and completed are shown in green, and cancelled and missed in red. The when
            // covers all four statuses that getBookingStatus can return.
            when (getBookingStatus(item)) {
                BookingStatus.BOOKED -> {
                    itemView.tvStatus.text = BookingStatus.BOOKED.displayValue
                    itemView.tvStatus.setTextColor(itemView.context.resources.getColor(com.seltafen.fitness.ui.R.color.green_main))
                }
                BookingStatus.CANCELLED -> {
                    itemView.tvStatus.text = BookingStatus.CANCELLED.displayValue
                    itemView.tvStatus.setTextColor(itemView.context.resources.getColor(R.color.calendar_red))
                }
                BookingStatus.COMPLETED -> {
                    itemView.tvStatus.text = BookingStatus.COMPLETED.displayValue
                    itemView.tvStatus.setTextColor(itemView.context.resources.getColor(com.seltafen.fitness.ui.R.color.green_main))
                }
                BookingStatus.MISSED -> {
                    itemView.tvStatus.text = BookingStatus.MISSED.displayValue
                    itemView.tvStatus.setTextColor(itemView.context.resources.getColor(R.color.calendar_red))
                }
            }
        }

        /**
         * Matches the cell's status string against each BookingStatus value. Any other string,
         * including one that differs only in case, falls back to BOOKED and is displayed as booked
         * in green.
         */
        private fun getBookingStatus(item: LiveSessionBookingCell): BookingStatus {
            return when (item.status) {
                BookingStatus.BOOKED.value -> BookingStatus.BOOKED
                BookingStatus.CANCELLED.value -> BookingStatus.CANCELLED
                BookingStatus.COMPLETED.value -> BookingStatus.COMPLETED
                BookingStatus.MISSED.value -> BookingStatus.MISSED
                else -> BookingStatus.BOOKED
            }
        }
    }
}
