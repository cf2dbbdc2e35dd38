/*
 * Shows a MediaImageCell's picture in a RecyclerView row inflated from item_media. Each bind
 * resets the holder, passes false to Visibility for the video views, and loads the cell's image
 * URL with Glide into one of two image views chosen by isLowRes. pendingTarget links consecutive
 * binds of a recycled holder: each bind clears the previous request before starting its own.
 */
package com.seltafen.fitness.nutrition.delegates

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.MediaImageCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ui.PlayerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class MediaImageDelegate :
    AbsListItemAdapterDelegate<MediaImageCell, Cell, MediaImageDelegate.CardAdapterViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is MediaImageCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: MediaImageCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class CardAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Glide target of the last request this holder started, or null if the last bound cell had
         * no image URL.
         */
        private var pendingTarget: CustomTarget<Bitmap>? = null

        /**
         * Returns the new target when imageUrl is non-null and null otherwise. The with block
         * yields the final let, and Glide's into returns the target it was given.
         */
        fun bind(item: MediaImageCell): CustomTarget<Bitmap>? {
            return with(itemView) {
                itemView.tag = false

                // Cancels the earlier row's request first, so a late bitmap cannot reach its
                // onResourceReady and overwrite this row.
                pendingTarget?.let { Glide.with(context).clear(it) }
                pendingTarget = null
                // Both views are emptied because only one is loaded below; otherwise the other
                // keeps the recycled row's old picture.
                findViewById<AppCompatImageView>(R.id.ivImage).setImageDrawable(null)
                findViewById<AppCompatImageView>(R.id.ivImageSmall).setImageDrawable(null)

                // videoBackgroundView is passed false here, then true, then !isLowRes below, so
                // the order of these calls matters for it.
                Visibility(
                    false,
                    findViewById<View>(R.id.videoBackgroundView),
                    findViewById<YouTubePlayerView>(R.id.ytPlayerView),
                    findViewById<PlayerView>(R.id.pvVideoPlayer),
                    findViewById<ProgressBar>(R.id.progressBar),
                    findViewById<AppCompatImageView>(R.id.playPause)
                )
                Visibility(
                    true,
                    findViewById<View>(R.id.videoBackgroundView),
                    findViewById<AppCompatImageView>(R.id.ivImage),
                )

                item.imageUrl?.let {
                    // Example: with isLowRes true, the image loads into ivImageSmall, holderImage
                    // gets true and videoBackgroundView false. With isLowRes false, the image
                    // loads into ivImage and the values swap.
                    val imageView = findViewById<AppCompatImageView>(
                        if (item.isLowRes) {
                            R.id.ivImageSmall
                        } else {
                            R.id.ivImage
                        }
                    )

                    Visibility(item.isLowRes, findViewById<CardView>(R.id.holderImage))
                    Visibility(
                        !item.isLowRes,
                        findViewById<View>(R.id.videoBackgroundView)
                    )

                    val imageTarget = object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            imageView.setImageBitmap(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            imageView.setImageDrawable(placeholder)
                        }
                    }
                    pendingTarget = imageTarget

                    Glide.with(context).asBitmap().load(optimizedImageUrl(it))
                        .placeholder(R.drawable.ic_placeholder_big)
                        .into(imageTarget)
                }
            }
        }
    }
}
