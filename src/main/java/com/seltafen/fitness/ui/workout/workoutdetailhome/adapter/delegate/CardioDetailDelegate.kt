/*
 * Renders one cardio detail row in a RecyclerView driven by the adapterdelegates library: the
 * manager asks isForViewType which items are CardioCardDetailCell, this delegate inflates
 * cardio_card_detail, and the holder's bind copies the cell's time, heart rate and suffix texts
 * into the views. Visibility of each part is derived from which cell fields are null or empty, so
 * a row can show time alone, heart rate alone, or both joined by a slash.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.CardioCardDetailCell
import com.seltafen.fitness.support.extension.roundTo
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.support.utils.TimeUnits
import com.seltafen.fitness.support.utils.getMinutes
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cardio_card_detail.view.*

class CardioDetailDelegate :
    AbsListItemAdapterDelegate<CardioCardDetailCell, Cell, CardioDetailDelegate.CardioDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CardioDetailViewHolder {
        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.cardio_card_detail, parent, false)
        return CardioDetailViewHolder(view)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CardioCardDetailCell
    }

    override fun onBindViewHolder(
        item: CardioCardDetailCell,
        holder: CardioDetailViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind, including partial change notifications, redraws the
        // whole row.
        holder.bind(item)
    }

    class CardioDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(cardioCardDetailCell: CardioCardDetailCell) {
            with(itemView) {
                // The seconds fields are hidden first because holders are recycled; without this
                // reset a row could keep the seconds text of an earlier cell.
                tvTimeSec.toggleVisibility(false)
                tvTimeSecSuffix.toggleVisibility(false)
                if (cardioCardDetailCell.timeSuffix == TimeUnits.MIN.value) {
                    time.text = getMinutes(cardioCardDetailCell.time).roundTo(2).toString()
                    // Only a time that is not a whole multiple of 60 gets a seconds part, which is
                    // the remainder after dividing by 60; for a time of 150 the seconds field gets
                    // the remainder 30.
                    if (cardioCardDetailCell.time != null && cardioCardDetailCell.time % 60 != 0) {
                        if (timeSuffix != null) {
                            tvTimeSec.text =
                                "${cardioCardDetailCell.time?.rem(60)?.roundTo(2)}"
                            tvTimeSec.toggleVisibility(true)
                            tvTimeSecSuffix.toggleVisibility(true)
                        }
                    }
                } else {
                    time.text =
                        "${cardioCardDetailCell.time?.roundTo(2)}"
                }
                time.toggleVisibility(cardioCardDetailCell.time != null)
                timeSuffix.toggleVisibility(
                    !cardioCardDetailCell.timeSuffix.isNullOrEmpty()
                )

                // The slash separates time from heart rate, so it appears only when both are
                // present.
                slash.toggleVisibility(
                    !cardioCardDetailCell.heartRate.isNullOrEmpty()
                            && cardioCardDetailCell.time != null
                )

                heartRate.toggleVisibility(
                    !cardioCardDetailCell.heartRate.isNullOrEmpty()
                )

                heartRateSuffix.toggleVisibility(!cardioCardDetailCell.heartRate.isNullOrEmpty())

                timeSuffix.text = cardioCardDetailCell.timeSuffix
                heartRate.text = cardioCardDetailCell.heartRate
                heartRateSuffix.text = cardioCardDetailCell.heartSuffix

                // INVISIBLE rather than GONE keeps the bar's space, so rows line up whether or not
                // the bar is drawn.
                if(cardioCardDetailCell.hideVerticalBar) vVerticalBar.visibility=View.INVISIBLE
                else vVerticalBar.visibility=View.VISIBLE
            }
        }
    }
}
