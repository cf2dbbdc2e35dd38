/*
 * Builds a list adapter delegate that shows a DetailChipCell as a wrapping Flexbox row with one
 * chip for each string in the cell's chips list. Each bind clears the container and inflates a new
 * chip for every name, then sets its margins and, for meal plans only, its background colour
 * before adding it.
 */
package com.seltafen.fitness.explore.delegate

import android.content.res.ColorStateList
import android.view.LayoutInflater
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailChipCell
import com.seltafen.fitness.support.utils.adjustAlpha
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.util.ConfigUtils
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun detailChipDelegate(): AdapterDelegate<List<Cell>> {
    var itemCount = 0
    return adapterDelegateLayoutContainer<DetailChipCell, Cell>(
            R.layout.item_detail_chip_title,
            on = { item, items, position ->
                itemCount = items.size
                item is DetailChipCell
            }) {
        bind {
            itemView.apply {
                // Views are recycled between rows, so the chips from the previous bind must be
                // removed first or they would pile up.
                findViewById<FlexboxLayout>(R.id.flex).removeAllViews()
                item.chips.forEachIndexed { i, chipName ->

                    val chip = LayoutInflater.from(context).inflate(R.layout.item_detail_chip, findViewById<FlexboxLayout>(R.id.flex), false)
                    chip.findViewById<Chip>(R.id.chip).apply {
                        text = chipName
                        val layoutParams =
                            layoutParams as FlexboxLayout.LayoutParams
                        //If this is the first chip, add a right margin
                        if (i == 0)
                            // The first chip gets only a right margin, and every later chip gets
                            // the same margin on both sides. If dimen_5 is 5px, the first chip
                            // sits flush at the start and neighbouring chips end up 10px apart.
                            layoutParams.setMargins(
                                0,
                                0,
                                resources.getDimensionPixelSize(R.dimen.dimen_5),
                                0
                            )
                        else
                            layoutParams.setMargins(
                                resources.getDimensionPixelSize(R.dimen.dimen_5),
                                0,
                                resources.getDimensionPixelSize(R.dimen.dimen_5),
                                0
                            )

                        // Only meal-plan entries change the chip background, to the configured
                        // meal colour at 10% alpha. Since chips are freshly inflated on each bind,
                        // other types keep the layout's default colour.
                        if (item.exploreType == ExploreEntryType.MEAL_PLANS.value)
                            chipBackgroundColor =
                                ColorStateList.valueOf(adjustAlpha(ConfigUtils.getMealColor(), 0.1f))
                    }
                    findViewById<FlexboxLayout>(R.id.flex).addView(chip)
                }

            }
        }
    }
}
