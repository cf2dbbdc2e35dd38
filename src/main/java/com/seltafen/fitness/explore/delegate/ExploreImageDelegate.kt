/*
 * Builds the adapter delegate that shows ExploreImageCell entries of a Cell list with the
 * item_explore_image layout. For each new view holder it measures the screen and gaps once. It
 * also creates the sizing and bookmark-icon objects, which read the holder's item when run, so
 * each bind only has to call them. One IntRef is shared by all holders: the type check writes the
 * list size into it, and AdjustViewAction reads it to find the last item.
 */
package com.seltafen.fitness.explore.delegate

import androidx.constraintlayout.widget.ConstraintSet
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreImageCell
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.item_explore_image.view.*

fun exploreImageDelegate(listener: ExploreAdapter.ExploreCellClickListener): AdapterDelegate<List<Cell>> {
    val itemCount = Ref.IntRef()
    return adapterDelegateLayoutContainer<ExploreImageCell, Cell>(
        R.layout.item_explore_image,
        { item, itemsList, _ ->
            itemCount.element = itemsList.size
            item is ExploreImageCell
        }
    ) {
        // These values are computed once per holder, not per bind. edgeGap and itemGap feed both
        // the width calculation and the margins.
        val screenWidth = context.resources.displayMetrics.widthPixels
        val edgeGap = context.resources.getDimensionPixelSize(R.dimen.dimen12)
        val itemGap = context.resources.getDimensionPixelSize(R.dimen.dimen8)
        val itemWidthCalculator = ItemWidthCalculator(screenWidth, edgeGap, itemGap)
        val adjustView = AdjustViewAction(itemCount, listener, this, itemWidthCalculator, edgeGap, itemGap)
        val setBookmarkIcon = SetBookmarkIconAction(this)

        // adjustView runs first, so size and shape are set before the image loads. The icon is
        // drawn before a fresh click handler is attached.
        bind {
            adjustView()
            itemView.iv_image.loadImage(item.imageUrl, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)
            setBookmarkIcon()
            itemView.iv_bookmark.setSafeOnClickListener(BookmarkClickHandler(this, setBookmarkIcon, listener))
            // The tag and the lock are set on every bind, so a recycled holder never keeps the
            // previous item's; the tag text is capped at 70% of the tag layout's width.
            Visibility(!item.schTag.isNullOrEmpty(), itemView.layoutScheduleTag)
            val constraints = ConstraintSet()
            constraints.clone(itemView.layoutScheduleTag)
            constraints.constrainPercentWidth(R.id.tvScheduleTag, 0.7f)
            constraints.applyTo(itemView.layoutScheduleTag)
            itemView.tvScheduleTag.text = item.schTag
            Visibility(item.isLockable && item.isLocked, itemView.ivLock)
        }
    }
}
