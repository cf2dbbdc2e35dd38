/*
 * Loads a workout card's thumbnail with Glide and, when it arrives, switches the card from its
 * placeholder look to the photo look. It runs as a Runnable posted so the layout has a width, and
 * the target is a square of that width. On success it shows ivPic, sets the container colour and
 * gradient from noTint, and hides the overlay icon and gloss. When Glide clears the request, the
 * placeholder goes back into ivPic, and an unusable context is logged instead of loaded.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.support.extension.isValidForGlide
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

internal class WorkoutCardThumbnailLoader(
    private val layout: ConstraintLayout,
    private val holder: WorkoutDelegate.WorkoutDelegateViewHolder,
    private val cell: WorkoutCell,
    private val width: Int,
    private val item: WorkoutModel
) : Runnable {
    override fun run() {
        val context = layout.context
        // Glide is started only for a context that passes isValidForGlide. Any other context is
        // logged by its class instead of loaded.
        if (context != null && context.isValidForGlide()) {
            try {
                // Glide.with(context) binds the request to the activity when the context is one,
                // and otherwise to the application lifecycle.
                Glide.with(layout.context)
                    .load((item.workout?.thumbnail ?: "").optimizedImageUrl())
                    .centerCrop()
                    .into(object : CustomTarget<Drawable>(layout.width, layout.width) {

                        override fun onLoadCleared(placeholder: Drawable?) {
                            dump("glide onLoadCleared")
                            // Glide calls this when it releases the resource, for example on a
                            // cleared request or a reused target. The placeholder replaces the
                            // image so the view stops drawing the released drawable.
                            layout.findViewById<AppCompatImageView>(R.id.ivPic).setImageDrawable(placeholder)
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            dump("glide onResourceReady")
                            // The picture view stays hidden until a drawable arrives, so a failed
                            // or slow load keeps the card without an image.
                            Visibility(
                                true,
                                layout.findViewById<AppCompatImageView>(R.id.ivPic)
                            )
                            // With noTint the container turns transparent and the gradient below
                            // is hidden. Without it the container is black and the gradient is
                            // shown, so these two steps always change together.
                            layout.findViewById<ConstraintLayout>(R.id.viewMoreContainer)
                                .setBackgroundColor(
                                    if (cell.workout.workout?.noTint == true) Color.TRANSPARENT else Color.BLACK
                                )
                            layout.findViewById<AppCompatImageView>(R.id.ivPic)
                                .setImageDrawable(resource)
                            // The same != true test makes a null noTint count as tinted, so the
                            // gradient is shown.
                            Visibility(
                                (cell.workout.workout?.noTint != true),
                                layout.findViewById<View>(R.id.gradient_before)
                            )
                            // After the real thumbnail is set, the placeholder overlay icon and
                            // gloss are hidden so they do not cover it.
                            Visibility(
                                false,
                                layout.findViewById<AppCompatImageView>(R.id.iv_overlay_icon),
                                layout.findViewById<AppCompatImageView>(R.id.iv_overlay_gloss_workout)
                            )
                        }
                    })
            } catch (e: Exception) {
                // Errors while starting the request are printed and swallowed, so a bad request
                // never crashes the bind.
                e.printStackTrace()
            }
        } else {
            dumpError("Context Type -> ${layout.context?.javaClass}")
        }
    }
}
