/*
 * Swaps the bookmark icon in a bound explore item view between the bookmarked and unbookmarked
 * drawables, depending on the bound cell's isBookmarked flag.
 */
package com.seltafen.fitness.explore.delegate

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreTextBelowImageCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

/**
 * Updates bookmark icon based on bookmarked state
 */
internal class BookmarkIconUpdater(private val holder: AdapterDelegateLayoutContainerViewHolder<Cell>) {

    /**
     * Reads the flag once per call, so it must be called again after the flag changes. holder.item
     * must be an ExploreTextBelowImageCell, or the cast throws ClassCastException.
     */
    operator fun invoke() {
        val itemView = holder.itemView
        itemView.findViewById<AppCompatImageView>(R.id.iv_bookmark)
            .setImageDrawable(if ((holder.item as ExploreTextBelowImageCell).isBookmarked) {
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_explore_bookmarked
                )
            } else {
                ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_explore_bookmark
                )
            })
    }
}
