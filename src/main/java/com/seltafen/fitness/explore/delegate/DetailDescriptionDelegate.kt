/*
 * Builds a list adapter delegate that shows a DetailDescriptionCell's text in tvText and sets the
 * text view's margins from the row's adapter position.
 */
package com.seltafen.fitness.explore.delegate

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun detailDescriptionDelegate(): AdapterDelegate<List<Cell>> {
    var itemCount = 0
    return adapterDelegateLayoutContainer<DetailDescriptionCell, Cell>(
            R.layout.item_schedule_detail_description,
            on = { item, items, position ->
                itemCount = items.size
                item is DetailDescriptionCell
            }) {
        bind {
            itemView.apply {
                // Trimming removes leading and trailing whitespace. A null text stays null and
                // leaves the view empty.
                findViewById<AppCompatTextView>(R.id.tvText).text = item.text?.trim()

                val sixteenDp = context.resources.getDimensionPixelSize(R.dimen.dimen_15)
                val padding10 = context.resources.getDimensionPixelSize(R.dimen.dimen_10)
                val padding20 = context.resources.getDimensionPixelSize(R.dimen.dimen_20)
                val layoutParams =
                    findViewById<AppCompatTextView>(R.id.tvText).layoutParams as ConstraintLayout.LayoutParams
                // Margins are set again on every bind, so a recycled view does not keep the other
                // row's top margin. Position 0 gets the smaller top margin (dimen_10), and every
                // other position gets dimen_20. The left, right and bottom margins all use
                // dimen_15.
                layoutParams.setMargins(
                        sixteenDp,
                        if (adapterPosition == 0) padding10 else padding20,
                        sixteenDp,
                        sixteenDp
                )
            }
        }
    }
}
