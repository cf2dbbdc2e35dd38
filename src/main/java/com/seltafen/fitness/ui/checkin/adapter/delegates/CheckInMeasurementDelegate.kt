/*
 * Builds a list adapter delegate that draws each CheckInMeasurementCell with the
 * item_check_in_metric layout. Every bind forces the item's width to imageWidth, then fills in the
 * measurement's display name, its value formatted with one decimal, and its unit, or a dash when
 * there is no value.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.CheckInMeasurementCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun checkInMeasurementDelegate(imageWidth: Int): AdapterDelegate<List<Cell>> {
    return adapterDelegateLayoutContainer<CheckInMeasurementCell, Cell>(
        R.layout.item_check_in_metric,
        on = { item, _, _ -> item is CheckInMeasurementCell }
    ) {
        bind {
            // The cast requires cl_metric to be laid out by a GridLayoutManager, so its params are
            // GridLayoutManager.LayoutParams; any other parent makes this line throw
            // ClassCastException.
            val gridLayoutParams = itemView.findViewById<ConstraintLayout>(R.id.cl_metric)
                .layoutParams as GridLayoutManager.LayoutParams
            gridLayoutParams.width = imageWidth
            // Assigning the params back, rather than only changing the width field, makes the view
            // request a new layout with the fixed width.
            itemView.findViewById<ConstraintLayout>(R.id.cl_metric).layoutParams =
                gridLayoutParams

            itemView.findViewById<AppCompatTextView>(R.id.tv_key).text =
                item.measurementModel.displayName
            // A null value and a value of 0.0 both show "-", so a zero reading looks the same as a
            // missing one.
            itemView.findViewById<AppCompatTextView>(R.id.tv_value).text =
                if (item.measurementModel.value != null && item.measurementModel.value != 0f.toDouble()) item.measurementModel.value?.format(
                    1
                ) else "-"
            // The unit is blanked in the same two cases, so "-" never appears next to a unit.
            itemView.findViewById<AppCompatTextView>(R.id.tv_unit).text =
                if (item.measurementModel.value != null && item.measurementModel.value != 0f.toDouble()) item.measurementModel.unitType.unit else ""
        }
    }
}
