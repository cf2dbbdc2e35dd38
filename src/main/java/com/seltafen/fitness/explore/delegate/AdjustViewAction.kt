/*
 * Lays out and styles one explore image item each time it is invoked. It reads the holder's
 * current item, so one instance serves every rebind of its holder. It sizes the item through
 * ItemWidthCalculator and sets margins from the adapter position and the item count shared with
 * the delegate. It then applies the stroke, aspect ratio, corner shape, bookmark visibility and
 * item click.
 */
package com.seltafen.fitness.explore.delegate

import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreImageCell
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.repository.data.ExploreImageShapeType
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.RelativeCornerSize
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateLayoutContainerViewHolder
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.item_explore_image.view.*

internal class AdjustViewAction(
    private val itemCount: Ref.IntRef,
    private val listener: ExploreAdapter.ExploreCellClickListener,
    private val holder: AdapterDelegateLayoutContainerViewHolder<ExploreImageCell>,
    private val itemWidthCalculator: ItemWidthCalculator,
    private val edgeGap: Int,
    private val itemGap: Int
) : () -> Unit {

    override fun invoke() {
        val itemView = holder.itemView
        // Only the width is computed from the item's grid settings; the height wraps the content.
        val imageWidth = itemWidthCalculator(holder.item)

        val lp = ConstraintLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Margins go on these same params. Position 0 gets edgeGap on its left and other items get
        // itemGap. The last position (itemCount - 1) gets edgeGap on its right and the others get
        // 0. The top is always edgeGap and the bottom itemGap. With 5 items, position 4 ends with
        // edgeGap on its right.
        itemView.layout_parent.layoutParams = lp


        (itemView.layout_parent.layoutParams as ConstraintLayout.LayoutParams).setMargins(
            if (holder.adapterPosition == 0) edgeGap else itemGap,
            edgeGap,
            if (itemCount.element - 1 == holder.adapterPosition) edgeGap else 0,
            itemGap
        )
        // stroke is nullable, and only an explicit true draws the border_1 outline. Null or false
        // sets the width to 0, so a recycled view drops a previous item's border.
        if (holder.item.stroke == true) {

            itemView.iv_image.strokeWidth =
                itemView.context.resources.getDimensionPixelSize(R.dimen.border_1).toFloat()
            itemView.iv_image.strokeColor =
                ColorStateList.valueOf(holder.getColor(R.color.blackalpha25))
        } else {
            itemView.iv_image.strokeWidth = 0f
        }

        // Only a non-null imageAspect changes the ratio, and its toString() is used as the
        // ConstraintLayout ratio string.
        holder.item.imageAspect?.let { aspect ->
            (itemView.iv_image.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
                aspect.toString()

        }

        // Each shape starts from the view's current model, so other shape attributes carry over.
        // ROUNDED uses the dimen_15 radius. Every other type, including null, resets all corners
        // to 0.
        val model = when (holder.item.imageType) {
            ExploreImageShapeType.ROUNDED -> itemView.iv_image.shapeAppearanceModel.toBuilder()
                .setAllCorners(
                    CornerFamily.ROUNDED,
                    itemView.context.resources.getDimensionPixelSize(R.dimen.dimen_15).toFloat()
                )
                .build()
            // Half the size as corner radius gives a circle at any size.
            ExploreImageShapeType.CIRCLE -> itemView.iv_image.shapeAppearanceModel.toBuilder()
                .setAllCorners(
                    CornerFamily.ROUNDED,
                    50f
                )
                .setAllCornerSizes(RelativeCornerSize(0.5f))
                .build()
            else -> itemView.iv_image.shapeAppearanceModel.toBuilder().setAllCornerSizes(0f)
                .build()
        }
        itemView.iv_image.shapeAppearanceModel = model

        (holder.item.isBookmarkAllowed).let { isAllowed ->
            Visibility(isAllowed, itemView.iv_bookmark)
        }

        // The item is read when the click happens, so it reports whatever item the holder shows at
        // that moment.
        itemView.setSafeOnClickListener {
            listener.onItemClick(holder.item)
        }
    }
}
