/*
 * Handles a bookmark tap by toggling the item's flag, redrawing the icon and then reporting the
 * item to the listener. One handler serves image cells through their view holder. The other
 * reaches its holder, icon action and listener through a BookmarkItemBinder.
 */
package com.seltafen.fitness.explore.delegate

import android.view.View
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreImageCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ExploreTextBelowImageCell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder

internal class BookmarkClickHandler(
    private val holder: AdapterDelegateLayoutContainerViewHolder<ExploreImageCell>,
    private val setupActions: SetBookmarkIconAction,
    private val listener: ExploreAdapter.ExploreCellClickListener
) : (View) -> Unit {

    override fun invoke(view: View) {
        // The flag is flipped before the redraw and the callback, so both see the new state.
        holder.item.isBookmarked = !holder.item.isBookmarked
        setupActions()
        listener.onItemBookmarkClicked(holder.item)
    }
}

/**
 * Bookmark click of a text-below-image item.
 */
internal class TextBelowImageBookmarkClickHandler(private val owner: BookmarkItemBinder) {

    /**
     * The holder's item must be an ExploreTextBelowImageCell. It is cast to that type for the
     * toggle and passed as an ExploreItemCell in the callback.
     */
    operator fun invoke(view: View) {
        (owner.holder.item as ExploreTextBelowImageCell).isBookmarked =
            !(owner.holder.item as ExploreTextBelowImageCell).isBookmarked
        owner.setupActions()
        owner.binder.listener.onItemBookmarkClicked(owner.holder.item as ExploreItemCell)
    }
}
