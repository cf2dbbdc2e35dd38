/*
 * Builds a list adapter delegate that renders check-in header cells from a List<Cell> using the
 * item_check_in_detail layout. The on predicate claims only CheckInHeaderCell items. bind then
 * sets visibilities in the shared layout so only the header section shows, fills week, date, title
 * and subtitle from checkInHeaderModel, and sends card taps to the listener. Views are looked up
 * by id on every bind rather than held in fields.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.CheckInHeaderCell
import com.seltafen.fitness.modules.checkin.utils.CheckInState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun checkInHeaderDelegate(listener: DetailCellListener): AdapterDelegate<List<Cell>> =

    adapterDelegateLayoutContainer<CheckInHeaderCell, Cell>(
        layout = R.layout.item_check_in_detail,
        on = { checkInData, _, _ -> checkInData is CheckInHeaderCell }
    ) {

        // bind runs each time a recycled view gets a new item, so most visibilities are set in
        // both branches to keep a previous item's state from carrying over.
        bind {
            // INVISIBLE hides the bottom connector but keeps its space in the layout, unlike GONE.
            if (item.checkInHeaderModel.showBottomConnector) {
                itemView.findViewById<View>(R.id.view_progress_bottom).visibility = View.VISIBLE
            }
            else{
                itemView.findViewById<View>(R.id.view_progress_bottom).visibility = View.INVISIBLE

            }
            // The layout also holds the detail row parts, so the edit icon, top connector and
            // detail section are hidden and the header section is shown.
            itemView.findViewById<View>(R.id.edit_checkin_iv).visibility = View.GONE
            itemView.findViewById<View>(R.id.view_progress_top).visibility = View.GONE
            itemView.findViewById<View>(R.id.cl_check_in_header).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.cl_check_details).visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.tv_week).text =
                item.checkInHeaderModel.week

            itemView.findViewById<AppCompatTextView>(R.id.tv_date).text =
                item.checkInHeaderModel.date

            // An empty title hides tv_check_in instead of showing a blank line.
            if (item.checkInHeaderModel.checkInCard.title.isNotEmpty()) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_check_in).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_check_in).text =
                    item.checkInHeaderModel.checkInCard.title
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_check_in).visibility =
                    View.GONE
            }

            // A NEXT_ENTRY_DUE subtitle goes to tv_due_in and a CURRENT_OVERDUE one to tv_overdue.
            // For example, CURRENT_OVERDUE with an empty subtitle falls to the last branch.
            val checkInCard = item.checkInHeaderModel.checkInCard
            // If neither condition matches, tv_due_in and tv_overdue are both hidden.
            if (checkInCard.status == CheckInState.NEXT_ENTRY_DUE && checkInCard.subTitle.isNotEmpty()) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_due_in).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_overdue).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.tv_due_in).text = checkInCard.subTitle
            } else if (checkInCard.status == CheckInState.CURRENT_OVERDUE && checkInCard.subTitle.isNotEmpty()) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_overdue).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_due_in).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.tv_overdue).text = checkInCard.subTitle
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_due_in).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.tv_overdue).visibility = View.GONE
            }


            // Each bind replaces the previous click listener. Because clickable is read when the
            // tap happens, a non-clickable card ignores taps while still receiving them.
            itemView.findViewById<View>(R.id.cv_check_ic).setOnClickListener {
                if (item.checkInHeaderModel.checkInCard.clickable) {
                    listener.onCheckIn(item.checkInHeaderModel)
                }
            }
            // When no subtitle is visible, the header gets 10 top and bottom margins converted
            // with toPx, and zero side margins. The cast requires the header's parent to be a
            // FrameLayout.
            if (itemView.findViewById<AppCompatTextView>(R.id.tv_due_in).visibility == View.GONE && itemView.findViewById<AppCompatTextView>(R.id.tv_overdue).visibility == View.GONE) {
                val layoutParams =
                    itemView.findViewById<ConstraintLayout>(R.id.cl_check_in_header).layoutParams as FrameLayout.LayoutParams
                layoutParams.setMargins(0, 10.toPx(), 0, 10.toPx())
                itemView.findViewById<ConstraintLayout>(R.id.cl_check_in_header).layoutParams = layoutParams
            }
        }
    }
