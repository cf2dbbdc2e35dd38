/*
 * Loads a meal photo into a card's meal layout and swaps the card's decorations once the photo
 * arrives. It is posted as a Runnable so the layout's measured size can size the Glide target. It
 * checks the context, requests a centre-cropped image of that size, sets the image as the layout's
 * background, and puts the placeholder back when Glide clears the request.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.NutritionCell
import com.seltafen.fitness.modules.home.model.NutritionModel
import com.seltafen.fitness.support.extension.isValidForGlide
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Runnable that loads a meal thumbnail into the layout once it has been measured, using the
 * layout's width and height as the target size.
 */
class NutritionMealThumbnailLoader(
    val layout: ConstraintLayout,
    val holder: NutritionDelegate.NutritionDelegateViewHolder,
    val width: Int,
    val item: NutritionModel?,
    val cell: NutritionCell,
    val firstElement: Boolean,
) : Runnable {

    override fun run() {
        // Skips the load when the context can no longer be used by Glide, so nothing is started
        // for a dead screen.
        if (layout.context != null &&
            isValidForGlide(
                layout.context,
            )
        ) {
            // Glide.with receives the cl_meal child view, which ties the request to the fragment
            // or activity holding that view, while the target writes into the outer layout.
            Glide
                .with(layout.findViewById<ConstraintLayout>(R.id.cl_meal))
                .load(optimizedImageUrl(item?.meals?.thumbnail ?: ""))
                .centerCrop()
                .into(
                    object : CustomTarget<Drawable>(layout.width, layout.height) {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?,
                        ) {
                            // The image replaces the background; the gradient is then shown and
                            // the placeholder icon and gloss are hidden, since they only serve
                            // when no photo is shown.
                            layout.background = resource
                            layout.findViewById<View>(
                                R.id.gradient_before,
                            ).visibility = View.VISIBLE
                            Visibility(
                                show = false,
                                views = *
                                    arrayOf(
                                        layout.findViewById(
                                            R.id.iv_overlay_icon,
                                        ),
                                        layout.findViewById(
                                            R.id.iv_overlay_gloss,
                                        ),
                                    ),
                            )
                        }

                        // Drops the loaded background when the request is cleared, since Glide
                        // may reuse that bitmap afterwards.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            layout.background = placeholder
                        }
                    },
                )
        }
    }
}
