/*
 * Builds the adapter delegate for spacer cells. It can draw an accent line, colours and sets an
 * optional title, and hides each part that has nothing to show.
 */
package com.seltafen.fitness.explore.delegate

import android.graphics.Color
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreItemSpaceCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_explore_space.view.*

fun exploreSpaceDelegate(): AdapterDelegate<List<Cell>> {
    var itemCount = 0
    return adapterDelegateLayoutContainer<ExploreItemSpaceCell, Cell>(
        R.layout.item_explore_space,
        on = { item, cast, pos ->
            itemCount = cast.size
            item is ExploreItemSpaceCell
        }
    ) {
        bind {
            with(itemView) {
                if (item.drawAccent) {
                    Visibility(true, spaceLine)
                    // colorAccent must be a string parseColor accepts, such as "#RRGGBB".
                    // Otherwise it throws, and nothing here catches it.
                    spaceLine.setBackgroundColor(Color.parseColor(item.colorAccent))
                } else {
                    Visibility(false, spaceLine)
                }

                // The title is coloured whether or not the accent line is drawn, so colorAccent is
                // parsed even when drawAccent is false.
                tvTitle.setTextColor(Color.parseColor(item.colorAccent))

                tvTitle.text = item.title
                // An empty title hides the text view and leaves only the spacing.
                Visibility(item.title.isNotEmpty(), tvTitle)
            }
        }
    }
}
