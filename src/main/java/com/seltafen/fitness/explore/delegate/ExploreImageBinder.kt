/*
 * Binds an explore image cell to its view: it sizes the item, loads the picture, sets up the
 * bookmark icon and its click handler, and shows or hides the schedule tag and lock icon. The
 * class is a function object handed to the adapter delegate DSL. It builds its helpers once per
 * holder, and they are reused by every later bind of that holder. itemCount is a mutable Ref, so
 * helpers see the value it holds at use time, not a copy taken at construction.
 */
package com.seltafen.fitness.explore.delegate

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreImageCell
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.google.android.material.imageview.ShapeableImageView
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import kotlin.jvm.internal.Ref

internal class ExploreImageBinder(
    val itemCount: Ref.IntRef,
    val listener: ExploreAdapter.ExploreCellClickListener
) : (AdapterDelegateLayoutContainerViewHolder<ExploreImageCell>) -> Unit {

    /**
     * Runs once when the holder is set up. Dimensions, screen width and the helper objects are
     * therefore computed once per holder rather than on every bind.
     */
    override fun invoke(holder: AdapterDelegateLayoutContainerViewHolder<ExploreImageCell>) {
        val imgPadding = holder.context.resources.getDimensionPixelSize(R.dimen.dimen_15)
        val spacing = holder.context.resources.getDimensionPixelSize(R.dimen.dimen_12)
        val screenWidth = getScreenWidth()

        val sizeCalculator = ItemWidthCalculator(screenWidth, imgPadding, spacing)
        val adjustView = AdjustViewAction(itemCount, listener, holder, sizeCalculator, imgPadding, spacing)
        val setupActions = SetBookmarkIconAction(holder)

        // Runs each time the holder shows a new item. The view is resized before the image loads
        // into it.
        holder.bind {
            adjustView()

            with(holder.itemView) {
                findViewById<ShapeableImageView>(R.id.iv_image)
                    .loadImage(holder.item.imageUrl, PlaceHolderVariant.BIG, PlaceHolderVariant.BIG)

                // Sets the bookmark icon before the click handler is attached. The same action
                // instance goes to the handler so it can refresh the icon after a click.
                setupActions()

                findViewById<AppCompatImageView>(R.id.iv_bookmark)
                    .setSafeOnClickListener(BookmarkClickHandler(holder, setupActions, listener))

                val layoutScheduleTag = findViewById<ConstraintLayout>(R.id.layoutScheduleTag)
                // A null or empty tag hides the whole tag layout. Any other value shows it and
                // fills the text.
                if (holder.item.schTag.isNullOrEmpty()) {
                    Visibility(false, layoutScheduleTag)
                } else {
                    Visibility(true, layoutScheduleTag)
                    // Caps the tag text at 70% of the tag layout's width by editing a clone of its
                    // constraints and applying them back.
                    val constraints = ConstraintSet();
                    constraints.clone(layoutScheduleTag);
                    constraints.constrainPercentWidth(com.phytgurl.app.R.id.tvScheduleTag, 0.7f);
                    constraints.applyTo(layoutScheduleTag);
                    findViewById<AppCompatTextView>(R.id.tvScheduleTag).text = holder.item.schTag
                }

                val ivLock = findViewById<AppCompatImageView>(R.id.ivLock)
                // The lock icon shows only when the item is both lockable and locked. Non-lockable
                // items always hide it.
                if (holder.item.isLockable) {
                    Visibility(holder.item.isLocked, ivLock)
                } else {
                    Visibility(false, ivLock)
                }
            }
        }
    }
}
