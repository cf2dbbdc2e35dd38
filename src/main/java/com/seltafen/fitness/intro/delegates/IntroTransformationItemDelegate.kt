/*
 * Shows TransformationItemCell items as image cards in the delegate-based adapter. It matches them
 * by type and inflates the transformation layout. onBindViewHolder sizes the row and its card, and
 * bind then fills in the title and image and sets the click listener. The holder keeps the
 * inflated width, card height and elevation, so fillWidth items get them back after a holder was
 * narrowed for another item. Row taps go to the listener given to the constructor.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.TransformationItemCell
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_transformation.view.*

class IntroTransformationItemDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<TransformationItemCell, Cell, IntroTransformationItemDelegate.IntroTransformationItemHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TransformationItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroTransformationItemHolder {
        return IntroTransformationItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intro_transformation, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: TransformationItemCell,
        holder: IntroTransformationItemHolder,
        payloads: MutableList<Any>
    ) {
        // Narrowed items get a square image card: its height equals the 85% width, e.g. 1080 px
        // screen gives 918 × 918. Elevation is dropped only here, and fillWidth items get the
        // layout's original values back on a recycled holder.
        if (!item.fillWidth) {
            val itemWidth = getScreenWidth() * 0.85
            holder.itemView.layoutParams.width = itemWidth.toInt()
            holder.itemView.imageCard.layoutParams.height = itemWidth.toInt()
            holder.itemView.imageCard.cardElevation = 0f
        } else {
            holder.itemView.layoutParams.width = holder.defaultWidth
            holder.itemView.imageCard.layoutParams.height = holder.defaultCardHeight
            holder.itemView.imageCard.cardElevation = holder.defaultCardElevation
        }
        holder.bind(item)
    }

    inner class IntroTransformationItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * All three defaults are read in the constructor, before onBindViewHolder changes
         * anything, so they hold the layout's own values. Width and height may be layout constants
         * rather than pixel sizes.
         */
        val defaultWidth: Int = itemView.layoutParams.width
        val defaultCardHeight: Int = itemView.imageCard.layoutParams.height
        val defaultCardElevation: Float = itemView.imageCard.cardElevation

        fun bind(item: TransformationItemCell) {
            with(itemView) {
                tvTitle.text = item.title
                // Only the first picture is used. A null pics list or an empty one gives a null
                // url.
                val url = item.pics?.run {
                    firstOrNull()?.url
                }
                url?.let {
                    // The url is rewritten by optimizedImageUrl before it is loaded, with the big
                    // placeholder passed to the loader.
                    ivImage.loadImagePlaceHolder(
                        it.optimizedImageUrl(),
                        R.drawable.ic_placeholder_big
                    )
                } ?: run {
                    // Reached when url is null. It replaces any image left by the previous item on
                    // a recycled holder.
                    ivImage.setImageResource(R.drawable.ic_placeholder_big)
                }
                // Set on every bind, so a recycled card reports the item it is currently showing.
                setOnClickListener {
                    onCellClickListener.onCellClick(item)
                }
            }
        }
    }

}
