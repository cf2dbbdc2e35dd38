/*
 * Sizes and styles one explore card inside a bound view holder. It gives the card's root layout a
 * width from the grid width function and sets margins that depend on the card's position. It then
 * sets the image border, aspect ratio and corner shape, the text alignment, the overlay and the
 * tap handling. The item count is a shared mutable reference read at call time, so it must hold
 * the current list size before invoke runs, or the last card's right margin comes out wrong. The
 * class implements a no-argument function type, so an instance can be passed wherever a () -> Unit
 * callback is expected.
 */
package com.seltafen.fitness.explore.delegate

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ExploreTextOverImageCell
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
import kotlin.jvm.internal.Ref

internal class ExploreBindAction(private val itemCount: Ref.IntRef,
                                 private val listener: ExploreAdapter.ExploreCellClickListener,
                                 private val holder: AdapterDelegateLayoutContainerViewHolder<Cell>,
                                 private val getContainerWidth: ExploreGridWidth,
                                 private val edgeGap: Int,
                                 private val itemGap: Int) : (() -> Unit) {

    override fun invoke() {
        with(holder.itemView) {
            // The width comes from the grid width function for this cell, and layout_parent gets a
            // fresh LayoutParams on every call, so any margins or constraints set on it before are
            // replaced.
            val width = getContainerWidth(holder.item as ExploreTextOverImageCell)
            val layoutParams = ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            // Margins go on this same params object. The first position gets edgeGap on the left
            // and every other position gets itemGap. The top is always edgeGap, only the last
            // position (itemCount - 1, e.g. position 4 of 5) gets edgeGap on the right, and the
            // bottom is itemGap.
            findViewById<ConstraintLayout>(R.id.layout_parent).layoutParams = layoutParams

            (findViewById<ConstraintLayout>(R.id.layout_parent).layoutParams as ConstraintLayout.LayoutParams).setMargins(
                    if (holder.adapterPosition == 0) edgeGap else itemGap,
                    edgeGap,
                    if (itemCount.element - 1 == holder.adapterPosition) edgeGap else 0,
                    itemGap)

            // The border is drawn unless stroke is exactly true, so null and false both get a
            // border_1 wide line in blackalpha25, while true sets the width to 0.
            if ((holder.item as ExploreTextOverImageCell).stroke != true) {
                findViewById<ShapeableImageView>(R.id.iv_image).strokeWidth = context.resources.getDimensionPixelSize(R.dimen.border_1).toFloat()
                findViewById<ShapeableImageView>(R.id.iv_image).strokeColor = ColorStateList.valueOf(holder.getColor(R.color.blackalpha25))
            } else {
                findViewById<ShapeableImageView>(R.id.iv_image).strokeWidth = 0F
            }

            (holder.item as ExploreTextOverImageCell).imageAspect?.let {
                (findViewById<ShapeableImageView>(R.id.iv_image).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = it.toString()
            }
            // Each branch starts from the image's current shape model, so only the corner settings
            // change.
            val shapeAppearanceModel = when ((holder.item as ExploreTextOverImageCell).imageType) {
                ExploreImageShapeType.ROUNDED ->
                    findViewById<ShapeableImageView>(R.id.iv_image).shapeAppearanceModel
                            .toBuilder()
                            .setAllCorners(CornerFamily.ROUNDED, context.resources.getDimensionPixelSize(R.dimen.dimen_15).toFloat())
                            .build()

                // The relative size of 0.5 replaces the 50f absolute size set just before it, so
                // each corner radius is half the image's height, which gives a circle when the
                // image is square.
                ExploreImageShapeType.CIRCLE ->
                    findViewById<ShapeableImageView>(R.id.iv_image).shapeAppearanceModel
                            .toBuilder()
                            .setAllCorners(CornerFamily.ROUNDED, 50f)
                            .setAllCornerSizes(RelativeCornerSize(0.5f))
                            .build()

                else ->
                    findViewById<ShapeableImageView>(R.id.iv_image).shapeAppearanceModel
                            .toBuilder()
                            .setAllCornerSizes(0F)
                            .build()
            }
            findViewById<ShapeableImageView>(R.id.iv_image).shapeAppearanceModel = shapeAppearanceModel

            // Alignment is matched case-insensitively against the enum names, e.g. "Center" gives
            // CENTER. RIGHT maps to END, and null or any other text falls back to START.
            val gravity = when ((holder.item as ExploreTextOverImageCell).textAlignment?.lowercase(Locale.ROOT)) {
                ExploreTextAlignment.CENTER.name.lowercase(Locale.ROOT) ->
                    Gravity.CENTER

                ExploreTextAlignment.RIGHT.name.lowercase(Locale.ROOT) ->
                    Gravity.END

                else ->
                    Gravity.START
            }
            // Title and subtitle always share the same gravity.
            findViewById<AppCompatTextView>(R.id.tv_title).gravity = gravity
            findViewById<AppCompatTextView>(R.id.tv_sub_title).gravity = gravity
            // A null showOverlay counts as false here.
            Visibility((holder.item as ExploreTextOverImageCell).showOverlay == true, findViewById<View>(R.id.iv_overlay))

            // On a tap, the listener receives the holder's item cast to ExploreItemCell.
            holder.itemView.setSafeOnClickListener { listener.onItemClick(holder.item as ExploreItemCell) }
        }
    }
}
