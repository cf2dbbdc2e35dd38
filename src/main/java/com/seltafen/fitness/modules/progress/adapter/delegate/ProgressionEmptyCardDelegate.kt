/*
 * Builds an adapter delegate that renders each ProgressionEmptyCell in a list of Cell items as a
 * card from cell_home_progress_empty_card. Each bind first sets the card's side margins and, on
 * newer platform versions, its elevation and shadow colours, then shows the cell's title.
 */
package com.seltafen.fitness.modules.progress.adapter.delegate

import android.os.Build
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.progress.cell.ProgressionEmptyCell
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun progressionEmptyCardDelegate(): AdapterDelegate<List<Cell>> = adapterDelegateLayoutContainer<ProgressionEmptyCell, Cell>(
    R.layout.cell_home_progress_empty_card,
    on = { item, items, position -> item is ProgressionEmptyCell }
) {
    getScreenWidth()

    // Applies side margins and, on API 28+, elevation and shadow colours to the card
    fun bindCard(itemView: View) {
        // The cast only succeeds when the CardView is the item's root view, because only a direct
        // child of the RecyclerView carries RecyclerView.LayoutParams; a wrapping layout would
        // make it throw.
        val lp = itemView.findViewById<CardView>(R.id.cv_layout).layoutParams as RecyclerView.LayoutParams
        lp.setMargins(itemView.context.dipToPixels(12f), 0, itemView.context.dipToPixels(12f), 0)

        // API 28 introduced the outline shadow colour properties, so older devices keep whatever
        // elevation and shadows the layout gives the card.
        if (Build.VERSION.SDK_INT >= 28) {
            itemView.findViewById<CardView>(R.id.cv_layout).cardElevation =
                itemView.resources.getDimension(R.dimen.margin_6)
            itemView.findViewById<CardView>(R.id.cv_layout)
                .outlineAmbientShadowColor = ContextCompat.getColor(itemView.context,
                R.color.black_shadow
            )
            itemView.findViewById<CardView>(R.id.cv_layout)
                .outlineSpotShadowColor = ContextCompat.getColor(itemView.context,
                R.color.black_shadow
            )
        }
    }
    bind {
        val view = itemView

        bindCard(view)

        view.findViewById<AppCompatTextView>(R.id.tv_title).text = item.title

    }
}
