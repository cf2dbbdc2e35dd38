/*
 * Renders a PhotoCell in a RecyclerView list of Cell objects as either an empty upload prompt or a
 * loaded photo with a delete button. isForViewType routes PhotoCell items here, and
 * onCreateViewHolder builds a holder carrying both callbacks. onBindViewHolder hands the cell to
 * bind, which picks one of the two states by whether the photo URL is null or blank. Taps are
 * reported to onClick or onPhotoDelete with the holder's adapter position, read at the moment of
 * the tap.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.onboarding.cell.PhotoCell
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import androidx.core.text.HtmlCompat
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * onClick fires for taps on the prompt icon and on the card, and onPhotoDelete only for the delete
 * icon. Both receive an adapter position.
 */
class PhotoDelegate(
    private val onClick: (Int) -> Unit,
    private val onPhotoDelete: (Int) -> Unit
) : AbsListItemAdapterDelegate<PhotoCell, Cell, PhotoDelegate.CardAdapterViewHolder>() {

    override fun onBindViewHolder(item: PhotoCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.photo_delegate, parent, false)
        return CardAdapterViewHolder(view, onClick, onPhotoDelete)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is PhotoCell
    }

    class CardAdapterViewHolder(
        itemView: View,
        private val onClick: (Int) -> Unit,
        private val onPhotoDelete: (Int) -> Unit
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: PhotoCell) {

            // If photo has no url then show cta ui
            if (item.photoDataModel.url.isNullOrBlank()) {
                // The string resource is formatted with one argument, "*" for a mandatory photo
                // and an empty string otherwise. The result is then parsed as HTML so markup in
                // the resource is rendered.
                itemView.findViewById<AppCompatTextView>(R.id.tvCamera).text = HtmlCompat.fromHtml(
                    itemView.context.getString(
                        item.photoDataModel.text,
                        if (item.photoDataModel.isMandatory) "*" else ""
                    ),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setSafeOnClickListener {
                    onClick.invoke(adapterPosition)
                }

                // All four views get an explicit visibility in each branch because holders are
                // recycled between empty and filled cells.
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tvCamera).visibility = View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.ivPhoto).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.GONE

            }

            // Else show uploaded photo and show delete button
            else {
                // Disk and memory caching are both turned off, so each bind fetches the image from
                // the URL again instead of showing a cached copy.
                Glide.with(itemView.findViewById<AppCompatImageView>(R.id.ivPhoto))
                    .load(item.photoDataModel.url).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(itemView.findViewById(R.id.ivPhoto))
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.tvCamera).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.ivPhoto).visibility = View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.VISIBLE
            }

            // The card listener is set in both states, so tapping the card calls onClick whether
            // or not a photo is present.
            itemView.findViewById<CardView>(R.id.cvPhoto).setSafeOnClickListener {
                onClick.invoke(adapterPosition)
            }

            // Attach delete click listener
            itemView.findViewById<AppCompatImageView>(R.id.ivDelete).setSafeOnClickListener {
                // This listener is attached on every bind, but the icon is visible only in the
                // filled state.
                onPhotoDelete.invoke(adapterPosition)
            }

        }

    }

}
