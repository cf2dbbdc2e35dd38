/*
 * Renders PhotoDataWrapCell items as check-in photo cards in a list of cells. isForViewType picks
 * those cells, onCreateViewHolder inflates the card, and onBindViewHolder passes each cell to the
 * holder's bind. bind sizes the photo and its placeholder, writes the label, and shows either the
 * photo loaded through Glide or the empty placeholder. It then calls setupListeners, which sends
 * clicks and deletes to the listener. isEditable is fixed for each delegate and decides whether
 * empty slots, the placeholder and the delete button react to taps.
 */
package com.seltafen.fitness.ui.checkin.adapter.delegates

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.glide.* // GlideApp is made by Glide's annotation processor (kapt)
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.CheckInPictureAdapter
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.seltafen.fitness.ui.views.ASImageView
import com.seltafen.fitness.vms.PhotoDataWrapCell
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.max

class CheckInPictureDelegate(
    val photoWidth: Int, val listener: CheckInPictureAdapter.CheckInPictureCellListener,
    val isEditable: Boolean
) : AbsListItemAdapterDelegate<PhotoDataWrapCell, Cell, CheckInPictureDelegate.CheckInPictureHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): CheckInPictureHolder {
        return CheckInPictureHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_checkin_detail_picture, parent, false)
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is PhotoDataWrapCell
    }

    override fun onBindViewHolder(
        item: PhotoDataWrapCell,
        holder: CheckInPictureHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }


    /**
     * It is an inner class so that bind and its listeners can read the delegate's photoWidth,
     * listener and isEditable.
     */
    inner class CheckInPictureHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(cell: PhotoDataWrapCell) {
            itemView.findViewById<CardView>(R.id.cv_progress).radius =
                8.toPx().toFloat()
            // The width is changed on the existing params object, so requestLayout is needed for
            // the new width and aspect to take effect.
            itemView.findViewById<ASImageView>(R.id.iv_progress).layoutParams.width = photoWidth
            itemView.findViewById<ASImageView>(R.id.iv_progress).aspect = cell.wrap.aspect
            itemView.findViewById<ASImageView>(R.id.iv_progress).requestLayout()

            // The placeholder gets the same width and aspect as the photo, so swapping between the
            // two keeps the card the same size.
            itemView.findViewById<ASImageView>(R.id.ivPlaceholder).layoutParams.width = photoWidth
            itemView.findViewById<ASImageView>(R.id.ivPlaceholder).aspect = cell.wrap.aspect
            itemView.findViewById<ASImageView>(R.id.ivPlaceholder).requestLayout()

            // Visibility is reset on every bind because a recycled holder may carry state from an
            // earlier cell.
            itemView.findViewById<AppCompatTextView>(R.id.tv_description).visibility = View.VISIBLE
            if(cell.wrap.isOptional){
                itemView.findViewById<AppCompatTextView>(R.id.tv_description).setText(cell.wrap.type.displayText)
            }else{
                // Required photos get a red asterisk after their label
                val label = cell.wrap.type.displayText+" *"
                val span: Spannable = SpannableString(label)
                // The span covers only the last character. For example, the label "Front *" has
                // length 7, so the span runs from index 6 to 7 and colours just the "*".
                span.setSpan(
                    ForegroundColorSpan(Color.RED),
                    max(0, label.length - 1),
                    max(0, label.length),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                itemView.findViewById<AppCompatTextView>(R.id.tv_description).text = span
            }
            // Both branches set all three views, because recycled holders can switch between an
            // empty slot and a filled one.
            if (cell.wrap.photoData.imageData == null) {
                itemView.findViewById<ASImageView>(R.id.iv_progress).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.GONE
                itemView.findViewById<ASImageView>(R.id.ivPlaceholder).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ASImageView>(R.id.iv_progress).visibility = View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.VISIBLE
                itemView.findViewById<ASImageView>(R.id.ivPlaceholder).visibility = View.GONE
                // Memory and disk caching are both turned off, so every bind loads bestPath()
                // anew. Meanwhile, the request that iv_progress builds from imageData is shown as
                // the thumbnail until the full load finishes.
                GlideApp
                    .with(itemView.findViewById(R.id.iv_progress) as ASImageView)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(
                        (itemView.findViewById(R.id.iv_progress) as ASImageView).getRequestBuilder(
                            cell.wrap.photoData.imageData
                        )
                    )
                    .load(cell.wrap.bestPath())
                    .into(itemView.findViewById<ASImageView>(R.id.iv_progress))
            }
            // This check runs after the branch above, so a non-editable card hides the delete
            // button even when it has a photo.
            if (!isEditable)
                itemView.findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.GONE
            // Listeners are set again on each bind so that their lambdas capture the current cell,
            // not one from a recycled binding.
            setupListeners(itemView, cell, isEditable)
        }

        private fun setupListeners(itemView: View, cell: PhotoDataWrapCell, isEditable: Boolean) {
            // On an empty slot, a tap is forwarded only when editing is allowed, and it passes ""
            // as the key. On a filled slot, a tap is always forwarded with type.key + "_" +
            // identifier, so a key of "front" with identifier "3" gives "front_3". adapterPosition
            // is read when the tap happens.
            itemView.findViewById<ASImageView>(R.id.iv_progress).setOnClickListener {
                if (cell.wrap.photoData.imageData == null) {
                    if (isEditable)
                        listener.onItemClick("", cell, adapterPosition)
                } else {
                    listener.onItemClick(
                        cell.wrap.type.key+"_"+cell.wrap.identifier,
                        cell,
                        adapterPosition
                    )
                }
            }
            if(isEditable){
                itemView.findViewById<ASImageView>(R.id.ivPlaceholder).setOnClickListener {
                    if (cell.wrap.photoData.imageData == null) {
                        listener.onItemClick("", cell, adapterPosition)
                    } else {
                        listener.onItemClick(
                            cell.wrap.type.key+"_"+cell.wrap.identifier,
                            cell,
                            adapterPosition
                        )
                    }
                }
                // The listener is told first. The views then switch to the empty state, and
                // imageData is cleared on the cell itself, so later binds and taps treat the slot
                // as empty.
                itemView.findViewById<AppCompatImageView>(R.id.ivDelete).setOnClickListener {
                    listener.onImageDeleteClicked(cell, adapterPosition)
                    it.visibility = View.GONE
                    itemView.findViewById<ASImageView>(R.id.ivPlaceholder).visibility = View.VISIBLE
                    itemView.findViewById<ASImageView>(R.id.iv_progress).visibility = View.GONE
                    cell.wrap.photoData.imageData = null
                }
            }


        }

    }
}
