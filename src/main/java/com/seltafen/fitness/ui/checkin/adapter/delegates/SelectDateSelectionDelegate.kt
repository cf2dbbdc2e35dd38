/*
 * Builds an adapter delegate that shows a ShareOverlayCell as a date label next to a checkbox that
 * cannot be clicked, and passes overlay taps to the given ShareOverlayListener. On each bind it
 * sets the label and check state from the cell's model. It then picks the label color: black when
 * the cell is selected and faded when it is not. A disabled cell is colored gray last, which
 * overrides either of those colors.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.ShareOverlayCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.SelectCheckInAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun selectDateSelectionDelegate(listener: SelectCheckInAdapter.ShareOverlayListener): AdapterDelegate<List<Cell>> {

    return adapterDelegateLayoutContainer<ShareOverlayCell, Cell>(
            R.layout.item_check_ic_selector
    ) {
        bind {
            // A null date falls back to the empty_text string resource, so a recycled row never
            // keeps the previous date.
            this.containerView.findViewById<AppCompatTextView>(R.id.tv_metric).text =
                item.shareOverlayModel.date?: itemView.context.getString(R.string.empty_text)

            this.containerView.findViewById<AppCompatCheckBox>(R.id.cb_measurement).isChecked =
                item.shareOverlayModel.isSelected

            // Because the checkbox is not clickable, its check state only changes when the model's
            // isSelected value is set here on a later bind.
            this.containerView.findViewById<AppCompatCheckBox>(R.id.cb_measurement).setClickable(false)

            if (item.shareOverlayModel.isSelected) {
                this.containerView.findViewById<AppCompatTextView>(R.id.tv_metric).setTextColor(
                        ContextCompat.getColor(
                                itemView.context,
                                com.seltafen.fitness.ui.R.color.black_button
                        )
                )
            } else {
                this.containerView.findViewById<AppCompatTextView>(R.id.tv_metric).setTextColor(
                        ContextCompat.getColor(
                                itemView.context,
                                R.color.faded_text
                        )
                )
            }

            // The click listener is replaced on every bind. adapterPosition is read at click time,
            // so it reports the row's current position.
            containerView.findViewById<ConstraintLayout>(R.id.cl_overlay).setOnClickListener {
                if (item.shareOverlayModel.isEnabled) {
                    listener.onOverlayClick(adapterPosition, item.shareOverlayModel)
                }
            }

            // This check runs after the selection color is set, so a disabled cell turns gray
            // whether it is selected or not.
            if (!item.shareOverlayModel.isEnabled) {
                this.containerView.findViewById<AppCompatTextView>(R.id.tv_metric)
                        .setTextColor(
                                ContextCompat.getColor(
                                        itemView.context,
                                        R.color.gray_disabled
                                )
                        )
            }


        }


    }
}
