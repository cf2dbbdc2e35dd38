/*
 * Binds upcoming live-session booking cells to a RecyclerView row as one delegate of an
 * adapter-delegates list. The delegate claims only LiveSessionUpcomingBookingCell items, inflates
 * the row layout, and hands each cell plus the shared listener to its view holder. The holder
 * fills in the booking date and time and wires the cancel and reschedule buttons back to that
 * listener.
 */
package com.seltafen.fitness.ui.livesession.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.LiveSessionUpcomingBookingCell
import com.seltafen.fitness.support.extension.getScreenHeight
import com.seltafen.fitness.support.extension.CalendarExtension.setField
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.livesession.adapter.LiveSessionUpcomingAdapter
import com.seltafen.repository.data.BookingStatus
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_live_session_upcoming.view.*
import java.util.Calendar
import java.util.Locale

class LiveSessionUpcomingBookingDelegate(private val listener: LiveSessionUpcomingAdapter.LiveSessionUpcomingListener) :
    AbsListItemAdapterDelegate<LiveSessionUpcomingBookingCell, Cell, LiveSessionUpcomingBookingDelegate.LiveSessionUpcomingBookingDelegateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): LiveSessionUpcomingBookingDelegateViewHolder =
        LiveSessionUpcomingBookingDelegateViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_session_upcoming, parent, false)
        )

    /**
     * Returning true only for this cell type lets other delegates handle the rest of the mixed
     * Cell list.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is LiveSessionUpcomingBookingCell

    /**
     * Payloads are ignored, so every bind redraws the whole row.
     */
    override fun onBindViewHolder(
        item: LiveSessionUpcomingBookingCell,
        holderUpcoming: LiveSessionUpcomingBookingDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        holderUpcoming.bind(item, listener)
    }

    class LiveSessionUpcomingBookingDelegateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: LiveSessionUpcomingBookingCell, listener: LiveSessionUpcomingAdapter.LiveSessionUpcomingListener) {
            val screenHeight = getScreenHeight()
            val calendar = Calendar.getInstance()
            val date = DateHelper.getDate(item.date, "yyyy-MM-dd")
            calendar.time = date
            itemView.apply {
                layoutParams.let {
                    // Each row's height is set to half the value from getScreenHeight on every
                    // bind.
                    it.height = screenHeight / 2
                }
                tvDate.text = calendar.get(Calendar.DATE).toString()
                // Joins the short month and weekday names with a comma, for example "Mar, Tue" in
                // an English locale; if the month name is null the whole text becomes null.
                tvMonth.text =
                    calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
                        ?.plus(
                            ", " + calendar.getDisplayName(
                                Calendar.DAY_OF_WEEK,
                                Calendar.SHORT,
                                Locale.getDefault()
                            )
                        )
                // item.time is parsed separately as "HH:mm". Only its hour and minute are copied
                // onto the booking date's calendar.
                val timeCal = Calendar.getInstance()
                timeCal.time = DateHelper.getDate(item.time, "HH:mm")
                calendar.setField(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY))
                calendar.setField(Calendar.MINUTE, timeCal.get(Calendar.MINUTE))
                // The time is shown on a 12-hour clock with the marker split out: "18:30" becomes
                // "06:30" and "PM".
                tvTime.text = DateHelper.parseDate(calendar.time, "hh:mm")
                tvAmPm.text = DateHelper.parseDate(calendar.time, "a")

                // Listeners are reset on each bind so a recycled row reports its current item.
                btnCancelBooking.setOnClickListener {
                    listener.onCancelClicked(item)
                }

                btnRescheduleBooking.setOnClickListener {
                    listener.onRescheduleClicked(item)
                }
            }
        }

        /**
         * Maps the raw status value to a BookingStatus, and any unmatched value falls back to
         * MISSED.
         */
        private fun getBookingStatus(item: LiveSessionUpcomingBookingCell): BookingStatus {
            return when (item.status) {
                BookingStatus.BOOKED.value -> BookingStatus.BOOKED
                BookingStatus.CANCELLED.value -> BookingStatus.CANCELLED
                BookingStatus.MISSED.value -> BookingStatus.MISSED
                else -> BookingStatus.MISSED
            }
        }
    }

}
