/*
 * Applies per-item layout to a bound explore text-below-image view, driven by the cell's optional
 * properties. Width comes from the ContainerWidthCalculator, and the trailing margin compares the
 * adapter position with the binder's itemCount. Stroke, corner shape and text gravity are written
 * in every branch, so a recycled view does not keep the previous item's values. The click listener
 * reports the bound item to the binder's listener.
 */
package com.seltafen.fitness.explore.delegate

import android.content.res.ColorStateList
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ExploreTextBelowImageCell
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.ExploreImageShapeType
import com.seltafen.repository.data.ExploreTextAlignment
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.RelativeCornerSize
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import java.util.Locale

/**
 * Adjusts item layout based on explore item properties
 */
internal class ItemLayoutAdjuster(
    private val binder: ExploreTextBelowImageBinder,
    private val holder: AdapterDelegateLayoutContainerViewHolder<Cell>,
    private val getContainerWidth: ContainerWidthCalculator,
    private val edgeGap: Int,
    private val itemGap: Int
) {

    /**
     * holder.item is cast to ExploreTextBelowImageCell throughout, so any other cell type throws
     * ClassCastException.
     */
    operator fun invoke() {
        // Set Column Width
        val itemView = holder.itemView
        val width = getContainerWidth(holder.item as ExploreTextBelowImageCell)
        // New LayoutParams replace any margins from XML, so the margins are set afterwards on this
        // new object. The first item gets edgeGap at the start and the others get itemGap. Only
        // the item at position itemCount-1 gets edgeGap at the end; for example, with 5 items that
        // is position 4.
        itemView.findViewById<ConstraintLayout>(R.id.layout_parent).layoutParams =
            ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        (itemView.findViewById<ConstraintLayout>(R.id.layout_parent).layoutParams as ConstraintLayout.LayoutParams).setMargins(
            if (holder.adapterPosition == 0) edgeGap else itemGap,
            edgeGap,
            if (binder.itemCount.element - 1 == holder.adapterPosition) edgeGap else 0,
            itemGap
        )

        // Set Stroke
        if ((holder.item as ExploreTextBelowImageCell).stroke == true) {
            // The else branch sets the width back to 0, so a recycled view that had a stroke loses
            // it.
            itemView.findViewById<ShapeableImageView>(R.id.iv_image).strokeWidth =
                itemView.context.resources.getDimensionPixelSize(R.dimen.border_1).toFloat()
            itemView.findViewById<ShapeableImageView>(R.id.iv_image).strokeColor =
                ColorStateList.valueOf(holder.getColor(R.color.blackalpha25))
        } else itemView.findViewById<ShapeableImageView>(R.id.iv_image).strokeWidth = 0f

        // Set Image Aspect Ratio
        (holder.item as ExploreTextBelowImageCell).imageAspect?.let {
            (itemView.findViewById<ShapeableImageView>(R.id.iv_image).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
                "$it"
        }

        // Set ShapeAppearanceModel
        val shapeModel = (holder.item as ExploreTextBelowImageCell).imageType?.let {
            // Each branch starts from the view's current shape model. ROUNDED uses the dimen_15
            // radius. CIRCLE uses 50% relative corners, which turns a square image into a circle.
            // Other types, or a null type, get square corners.
            when (it) {
                ExploreImageShapeType.ROUNDED -> {
                    (itemView.findViewById<ShapeableImageView>(R.id.iv_image).shapeAppearanceModel.toBuilder()
                        .setAllCorners(
                            CornerFamily.ROUNDED,
                            itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_15)
                                .toFloat()
                        ).build())
                }
                ExploreImageShapeType.CIRCLE -> {
                    (itemView.findViewById<ShapeableImageView>(R.id.iv_image).shapeAppearanceModel.toBuilder()
                        .setAllCorners(CornerFamily.ROUNDED, 0f).setAllCornerSizes(RelativeCornerSize(0.5f)).build())
                }
                else -> {
                    itemView.findViewById<ShapeableImageView>(R.id.iv_image).shapeAppearanceModel.toBuilder()
                        .setAllCornerSizes(0f).build()
                }
            }
        } ?: itemView.findViewById<ShapeableImageView>(R.id.iv_image).shapeAppearanceModel.toBuilder()
            .setAllCornerSizes(0f)
            .build()
        (itemView.findViewById<ShapeableImageView>(R.id.iv_image)).shapeAppearanceModel = shapeModel

        // Set Gravity
        val gravity = (holder.item as ExploreTextBelowImageCell).textAlignment?.lowercase(Locale.ROOT).let {
            // The match ignores case against the enum names: "Center" maps to CENTER and "right"
            // to END. A null value or any other text falls back to START.
            when (it) {
                ExploreTextAlignment.CENTER.name.lowercase(Locale.ROOT) -> Gravity.CENTER
                ExploreTextAlignment.RIGHT.name.lowercase(Locale.ROOT) -> Gravity.END
                else -> Gravity.START
            }
        }
        // Title and subtitle share the same gravity, so both lines always align together.
        itemView.findViewById<AppCompatTextView>(R.id.tv_title).gravity = gravity
        itemView.findViewById<AppCompatTextView>(R.id.tv_sub_title).gravity = gravity

        // Set Bookmark Visibility
        Visibility(
            (holder.item as ExploreTextBelowImageCell).isBookmarkAllowed,
            itemView.findViewById<AppCompatImageView>(R.id.iv_bookmark)
        )
        // The listener is set again on each bind, so a click reports the currently bound item,
        // cast to ExploreItemCell.
        holder.itemView.setSafeOnClickListener {
            binder.listener.onItemClick(holder.item as ExploreItemCell)
        }
    }
}
