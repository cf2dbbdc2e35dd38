/*
 * Loads an alternative workout's image with Glide into iv, sized from imageView, and darkens the
 * surrounding card once the image arrives. It is posted as a Runnable and does nothing until
 * imageView has a positive width and height. An unusable context is logged by its class, and
 * clearing the request puts the placeholder back into iv.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.isValidForGlide
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.card.MaterialCardView

internal class WorkoutOptionImageLoader(private val imageView: ImageView, private val url: String, private val iv: ImageView, private val parentCardView: MaterialCardView) : Runnable {
    override fun run() {
        // Only load once the view has been measured
        if (imageView.width > 0 && imageView.height > 0) {
            if (imageView.context != null && imageView.context.isValidForGlide()) {
                Glide.with(imageView.context)
                    .load(url.optimizedImageUrl())
                    .centerCrop()
                    .into(object : CustomTarget<Drawable>(imageView.width, imageView.height) {
                        override fun onLoadCleared(placeholder: Drawable?) {
                            iv.setImageDrawable(placeholder)
                        }

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            Visibility(true, iv)
                            // The card background turns dark grey only once an image has loaded.
                            parentCardView.setCardBackgroundColor(iv.context.resources.getColor(R.color.workout_tile_dark_grey))
                            iv.setImageDrawable(resource)
                        }


                    })
            } else {
                dumpError("Context Type -> ${imageView.context?.javaClass}")
            }
        }
    }

}
