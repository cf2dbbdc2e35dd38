/*
 * Builds a list-adapter delegate that shows empty-image comparison cells from a fixed layout. It
 * claims items by type and, on every bind, gives the comparison card 8 dp side margins.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.progress.cell.HomeProgressionEmptyImageCell
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun homeProgressionComparisonEmptyImageDelegate(): AdapterDelegate<List<Cell>> {
    // The match test checks only the item's type and ignores the list and the position.
    return adapterDelegateLayoutContainer<HomeProgressionEmptyImageCell, Cell>(
        layout = R.layout.cell_home_progress_empty_image_comparison,
        on = { item, _, _ -> item is HomeProgressionEmptyImageCell }) {
        bind {
            val cv = itemView.findViewById<View>(R.id.cv_comparison) as CardView
            // The cast needs the card's layout params to be RecyclerView.LayoutParams, which holds
            // only when the card is the item's root view.
            val lp = cv.layoutParams as RecyclerView.LayoutParams
            // Each bind turns 8 dp into pixels for the current screen density for the left and
            // right margins, and sets the top and bottom margins to zero.
            lp.setMargins(itemView.context.dipToPixels(8f), 0, itemView.context.dipToPixels(8f), 0)
        }
    }
}
