/*
 * Builds an adapter delegate that shows a MeasurementHeaderCell from a list of Cell items with the
 * item_comparison_header layout, copying the header model's title, key and value into three text
 * views.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.MeasurementHeaderCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_comparison_header.view.*

fun checkInComparisonHeaderDelegate(): AdapterDelegate<List<Cell>> {

    return adapterDelegateLayoutContainer<MeasurementHeaderCell, Cell>(
        R.layout.item_comparison_header
    ) {
        // This runs on every bind, so a recycled view always gets all three texts replaced and
        // never shows another row's header.
        bind {
            itemView.tv_title.text = item.measurementHeaderModel.title;
            itemView.tv_key.text = item.measurementHeaderModel.key;
            itemView.tv_value.text = item.measurementHeaderModel.value;
        }
    }
}
