/*
 * Sets the bookmark icon from the holder item's isBookmarked flag, choosing ic_explore_bookmarked
 * or ic_explore_bookmark. The image delegate runs it on every bind, and BookmarkClickHandler runs
 * it again after each toggle.
 */
package com.seltafen.fitness.explore.delegate

import androidx.core.content.ContextCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreImageCell
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import kotlinx.android.synthetic.main.item_explore_image.view.*

internal class SetBookmarkIconAction(
    private val holder: AdapterDelegateLayoutContainerViewHolder<ExploreImageCell>
) : () -> Unit {

    override fun invoke() {
        val itemView = holder.itemView
        itemView.iv_bookmark.setImageDrawable(
            if (holder.item.isBookmarked) {
                ContextCompat.getDrawable(itemView.context, R.drawable.ic_explore_bookmarked)
            } else {
                ContextCompat.getDrawable(itemView.context, R.drawable.ic_explore_bookmark)
            }
        )
    }
}
