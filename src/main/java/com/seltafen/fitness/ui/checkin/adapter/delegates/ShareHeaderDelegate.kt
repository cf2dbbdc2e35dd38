/*
 * Builds an adapter delegate that inflates the share header layout for MeasurementHeaderCell items
 * and shows each header's title when the row is bound.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.MeasurementHeaderCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun shareHeaderDelegate() = adapterDelegateLayoutContainer<MeasurementHeaderCell, Cell>(
    R.layout.item_share_header,
    on = { measurementCell, _, _ ->
        measurementCell is MeasurementHeaderCell
    }
) {
    bind {
        // The title view is looked up again on every bind, and the title is copied straight from
        // the header model.
        val textView = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
        textView.text = item.measurementHeaderModel.title
    }
}
