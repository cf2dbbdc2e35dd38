/*
 * Adapter delegate that draws TrackMeasurementItemCell rows inside a list of Cell items: it
 * inflates the row layout, claims only cells of that type, and hands each bind to its view holder.
 * The holder works out the checkbox state from trackStatus and optional, styles the title to
 * match, and dims and disables the checkbox when the item is mandatory but not userEnabled. Taps
 * on the checkbox are routed to the row container. That handler flips item.trackStatus on the cell
 * object itself, so the cell keeps the user's choice. Disabled rows show a toast instead.
 */
package com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.TrackMeasurementItemCell
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.track_measurement_item.view.*

class TrackMeasurementItemDelegate :
    AbsListItemAdapterDelegate<TrackMeasurementItemCell, Cell, TrackMeasurementItemDelegate.TrackMeasurementItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): TrackMeasurementItemViewHolder {
        return TrackMeasurementItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.track_measurement_item, parent, false)
        )
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is TrackMeasurementItemCell
    }

    override fun onBindViewHolder(
        item: TrackMeasurementItemCell,
        holder: TrackMeasurementItemViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class TrackMeasurementItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Runs again every time a recycled holder gets a new item, so it sets every piece of view
         * state and both listeners each time.
         */
        fun bind(item: TrackMeasurementItemCell) = with(itemView) {

            // The click listener captures this value, so taps act on the item's flags as they were
            // at bind time.
            var isDisabled = item.isMandatory && !item.userEnabled
            tvMeasurementItemText.text = item.titleText
            // A cell with optional false shows as checked even when trackStatus is false. An
            // optional cell shows exactly its trackStatus.
            cbItem.isChecked = item.trackStatus || !item.optional


            // Black semibold text marks a checked row and steel medium text an unchecked one. The
            // same pairing is repeated in the click handler below.
            if (cbItem.isChecked) {
                tvMeasurementItemText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black
                    )
                )
                tvMeasurementItemText.typeface =
                    ResourcesCompat.getFont(context, R.font.montserratsemibold)
            } else {
                tvMeasurementItemText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.steel_color
                    )
                )
                tvMeasurementItemText.typeface =
                    ResourcesCompat.getFont(context, R.font.montserratmedium)
            }

            // Mandatory items that are not userEnabled cannot be toggled here, and alpha 0.4 greys
            // out their checkbox.
            cbItem.isEnabled = !isDisabled
            cbItem.alpha = if (isDisabled) 0.4f else 1f


            dump("TrackMeasurementItemCell $item")
            // Routes checkbox taps through the row handler, so both share one toggle path. The
            // checkbox toggles itself on click, but the row handler then sets isChecked
            // explicitly.
            cbItem.setOnClickListener {
                clItem.callOnClick()
            }

            // Installed again on each bind, which replaces the listener from the item this holder
            // showed before.
            clItem.setOnClickListener {


                if (!isDisabled) {
                    // Flips on trackStatus and writes the new value only into the cell. Nothing
                    // here notifies the adapter or any other listener.
                    if (item.trackStatus) {
                        cbItem.isChecked = false
                        item.trackStatus = false
                        tvMeasurementItemText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.steel_color
                            )
                        )
                        tvMeasurementItemText.typeface =
                            ResourcesCompat.getFont(context, R.font.montserratmedium)
                    } else {
                        cbItem.isChecked = true
                        item.trackStatus = true
                        tvMeasurementItemText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.black
                            )
                        )
                        tvMeasurementItemText.typeface =
                            ResourcesCompat.getFont(context, R.font.montserratsemibold)
                    }
                } else {
                    //cannot be unchecked but can be clicked when clicked then display a toast
                    Toast.makeText(
                        context,
                        context.getString(R.string.coach_mandatory),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
