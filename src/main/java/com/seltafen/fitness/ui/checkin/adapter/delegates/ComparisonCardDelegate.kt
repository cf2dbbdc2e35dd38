/*
 * Binds a measurement comparison card that shows two readings of one measurement side by side,
 * with the change between them. The delegate is picked for any MeasurementCardCell in a list of
 * Cell items and inflates item_comparison_card. Each bind converts both values with localUnit,
 * sets the value and unit texts, then works out a variation with a matching arrow. Colors come
 * from ConfigUtils, and a tap hands the cell's model to the click listener.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.content.res.ColorStateList
import androidx.core.widget.TextViewCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.MeasurementCardCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.ComparisonMeasurementAdapter
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_comparison_card.view.*
import kotlin.math.roundToInt

fun comparisonCardDelegate(
    clickListener: ComparisonMeasurementAdapter.CellClickListener
): AdapterDelegate<List<Cell>> = adapterDelegateLayoutContainer<MeasurementCardCell, Cell>(
    R.layout.item_comparison_card,
    on = { item, _, _ ->
        item is MeasurementCardCell
    }
) {
    bind {
        itemView.apply {
            // A missing name shows as "-".
            tv_title.text = item.measurementValueModel.name ?: "-"

            // A null value1 shows "-", otherwise it is converted with localUnit using the
            // lowercased unitType name and then formatted; the 0.0 fallback only applies if the
            // conversion yields null.
            tv_value_left.text =
                if (item.measurementValueModel.value1 == null)
                    "-" else NumberFormatter.formatNumber(
                    item.measurementValueModel.value1?.localUnit(
                        item.measurementValueModel.unitType.toString().toLowerCase()
                    ) ?: 0.0
                )

            // The unit is left blank when its value is missing, so "-" never carries a unit.
            tv_unit_left.text =
                if (item.measurementValueModel.value1 == null) "" else item.measurementValueModel.unitType.unit

            tv_value_right.text =
                if (item.measurementValueModel.value2 == null)
                    "-" else NumberFormatter.formatNumber(
                    item.measurementValueModel.value2?.localUnit(
                        item.measurementValueModel.unitType.toString().toLowerCase()
                    ) ?: 0.0
                )

            tv_unit_right.text =
                if (item.measurementValueModel.value2 == null) "" else item.measurementValueModel.unitType.unit

            // The variation needs both values, and the drawable is cleared here so a recycled view
            // does not keep an arrow from an earlier row.
            if (item.measurementValueModel.value1 == null || item.measurementValueModel.value2 == null) {
                tv_variation.text = ""
                tv_variation.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                val value1 = item.measurementValueModel.value1?.localUnit(
                    item.measurementValueModel.unitType.toString().toLowerCase()
                ) ?: 0.0
                val value2 = item.measurementValueModel.value2?.localUnit(
                    item.measurementValueModel.unitType.toString().toLowerCase()
                ) ?: 0.0
                // The difference is rounded to two decimals, formatted to one and parsed back:
                // 72.344 − 70.0 gives 234.4, then 234, then 2.34, which becomes "2.3" and then
                // 2.3.
                val value = String.format("%.1f", ((value2 - value1) * 100.0).roundToInt() / 100.0)
                    .localeDouble()
                // set variation value

                if (value == 0.0) {
                    // A zero change shows "0" with the neutral arrow in the top drawable slot.
                    tv_variation.text = 0.toString()
                    tv_variation.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        resources.getDrawable(R.drawable.drawable_normal_arrow),
                        null, null
                    )
                }
                // A positive change gets an explicit "+ " prefix and the up arrow above the text.
                if (value > 0.0) {
                    tv_variation.text =
                        "+ ${value.format(1)}"

                    tv_variation.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        resources.getDrawable(com.seltafen.fitness.ui.R.drawable.drawable_up_arrow),
                        null, null
                    )
                } else if (value < 0.0) {
                    // A negative value keeps its own minus sign from format(1) and shows the down
                    // arrow.
                    tv_variation.text =
                        value.format(1)
                    tv_variation.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        resources.getDrawable(com.seltafen.fitness.ui.R.drawable.drawable_down_arrow),
                        null, null
                    )
                }
            }
            // The first configured progression color is applied to the variation text, the title
            // and the arrow tint on every bind, even when no arrow is set.
            tv_variation.setTextColor(ConfigUtils.getProgressionMeasurementColors()[0])
            tv_title.setTextColor(ConfigUtils.getProgressionMeasurementColors()[0])
            TextViewCompat.setCompoundDrawableTintList(
                tv_variation,
                ColorStateList.valueOf(ConfigUtils.getProgressionMeasurementColors()[0])
            )
            // The whole card is clickable and passes the bound model to the adapter's listener.
            setOnClickListener {
                clickListener.onCellClick(item.measurementValueModel)
            }
        }
    }
}
