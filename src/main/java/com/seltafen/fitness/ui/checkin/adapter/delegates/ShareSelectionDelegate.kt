/*
 * Builds an adapter delegate for selectable share rows: each ShareOverlayCell shows its label and
 * a checked state, and the label is coloured by whether the row is selected and enabled. Taps on
 * the row container, not the checkbox, go to the ShareOverlayListener along with the row position
 * and model. The listener is expected to change the model and rebind the row, since the delegate
 * itself never changes the selection.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.ShareOverlayCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.CheckInShareAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun shareSelectionDelegate(
    listener: CheckInShareAdapter.ShareOverlayListener
) = adapterDelegateLayoutContainer<ShareOverlayCell, Cell>(
    R.layout.item_check_ic_selector,
    on = { shareOverlayCell, _, _ ->
        shareOverlayCell is ShareOverlayCell
    }
) {
    bind {
        val model = item.shareOverlayModel
        val textView = containerView.findViewById<AppCompatTextView>(R.id.tv_metric)
        // A null displayText falls back to the empty_text string resource.
        val title = model.displayText ?: itemView.context.getString(R.string.empty_text)
        textView.text = title
        val checkbox = containerView.findViewById<AppCompatCheckBox>(R.id.cb_measurement)
        checkbox.isChecked = model.isSelected
        // The checkbox cannot be clicked, so its state only mirrors isSelected and taps reach the
        // overlay container's listener.
        containerView.findViewById<AppCompatCheckBox>(R.id.cb_measurement).isClickable = false
        if (model.isSelected) {
            textView.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    com.seltafen.fitness.ui.R.color.black_button
                )
            )
        } else textView.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.faded_text
            )
        )

        containerView.findViewById<ConstraintLayout>(R.id.cl_overlay).setOnClickListener {
            // The check reads the item at click time, so disabled rows swallow taps without
            // notifying the listener.
            if (item.shareOverlayModel.isEnabled) {
                listener.onOverlayClick(adapterPosition, item.shareOverlayModel)
            }
        }
        // This runs after the selection colouring, so a disabled row is always gray, even when it
        // is selected and its box stays checked.
        if (!model.isEnabled) {
            textView.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.gray_disabled
                )
            )
        }
    }
}
