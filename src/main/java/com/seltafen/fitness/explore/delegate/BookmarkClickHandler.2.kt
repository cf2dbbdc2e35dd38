package com.seltafen.fitness.explore.delegate

import android.view.View
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ExploreTextBelowImageCell

/**
 * Handles bookmark click functionality
 */
internal class BookmarkClickHandler(private val owner: BookmarkItemBinder) {

    /**
     * The flag flips before setupActions and the listener, so both see the toggled value.
     */
    operator fun invoke(view: View) {
        (owner.holder.item as ExploreTextBelowImageCell).isBookmarked =
            !(owner.holder.item as ExploreTextBelowImageCell).isBookmarked
        owner.setupActions()
        owner.binder.listener.onItemBookmarkClicked(owner.holder.item as ExploreItemCell)
    }
}
