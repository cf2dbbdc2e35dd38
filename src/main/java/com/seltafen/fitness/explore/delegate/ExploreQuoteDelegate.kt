/*
 * Builds the adapter delegate for quote cells. It tints the quote icon and the background from the
 * current trainer's colours, then sets the quote text.
 */
package com.seltafen.fitness.explore.delegate

import android.graphics.Color
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreQuoteCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.core.TrainerRepository
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_explore_quote.view.*

fun exploreQuoteDelegate(): AdapterDelegate<List<Cell>> {
    var itemCount = 0
    return adapterDelegateLayoutContainer<ExploreQuoteCell, Cell>(
        R.layout.item_explore_quote,
        on = { item, cast, pos ->
            itemCount = cast.size
            item is ExploreQuoteCell
        }
    ) {
        bind {
            with(itemView) {
                // Any failure in colour lookup or parsing is swallowed, so the views keep whatever
                // colours they already had.
                try {
                    var homeTintColor = TrainerRepository.getTrainer()?.getHomeTintColor()
                    var primaryColorAccent = TrainerRepository.getTrainer()?.getBgAccent()

                    // With no trainer, the value is null and the string becomes "#null".
                    // parseColor then throws, and the catch skips both colours.
                    val colorhomeTintColor = Color.parseColor("#" + homeTintColor?.replace("#", ""))
                    val colorColorAccent = Color.parseColor("#" + primaryColorAccent?.replace("#", ""))

                    ivQuote.setColorFilter(colorhomeTintColor)
                    layout_parent.setBackgroundColor(colorColorAccent)
                } catch (e: Exception) {

                }

                // Kept outside the try, so the quote text is set even when colouring fails.
                tvText.text = item.content
            }
        }
    }
}
