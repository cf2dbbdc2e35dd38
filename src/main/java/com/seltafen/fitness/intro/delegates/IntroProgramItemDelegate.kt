/*
 * Binds a single program card in a list of cells that share the Cell base type, and chooses
 * between two sizes for it. The delegate accepts only IntroProgramsItemCell. onCreateViewHolder
 * inflates the card. The holder records the layout's original width, image height and elevation
 * when it is created. On each bind, onBindViewHolder either sizes the card from the screen width
 * or restores those recorded values, and then calls bind. bind fills the text and image and routes
 * clicks to the shared OnIntroProgramsListener.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroProgramsItemCell
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_program.view.*
import kotlin.math.roundToInt

class IntroProgramItemDelegate(
    val onCellClickListener: IntroAdapter.OnIntroProgramsListener
) : AbsListItemAdapterDelegate<IntroProgramsItemCell, Cell, IntroProgramItemDelegate.IntroProgramItemViewHolder>() {
    /**
     * The adapter picks this delegate for a cell only when this runtime type check passes.
     */
    override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        return item is IntroProgramsItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroProgramItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intro_program, parent, false)
        return IntroProgramItemViewHolder(view)
    }


    override fun onBindViewHolder(
        item: IntroProgramsItemCell,
        holder: IntroProgramItemViewHolder,
        payloads: MutableList<Any>
    ) {
        // When fillWidth is false, the card is sized from the screen width. When it is true, the
        // inflated layout's values are restored, as a recycled holder may have been narrowed.
        if (!item.fillWidth) {
            // Card takes 85% of the screen width, image keeps a 1.6 aspect ratio
            val widthToSet = (screenWidth * 0.85).toInt()
            holder.apply {
                itemView.apply {
                    // For example, if screenWidth is 1080, widthToSet is 918 and the image height
                    // becomes 918 / 1.6 = 573.75, which rounds to 574.
                    layoutParams.width = widthToSet
                    ivProgramImage.apply {
                        layoutParams.height = (widthToSet / 1.6).roundToInt()
                    }
                    (this as CardView).apply {
                        cardElevation = 8f
                    }
                }
            }
        } else {
            // These are the values the holder recorded at creation, before any bind could change
            // them.
            holder.itemView.layoutParams.width = holder.defaultWidth
            holder.itemView.ivProgramImage.layoutParams.height = holder.defaultImageHeight
            (holder.itemView as CardView).cardElevation = holder.defaultCardElevation
        }
        // Sizing is done before bind, so bind only sets content and never touches the layout
        // params.
        holder.bind(item)
    }

    inner class IntroProgramItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The holder reads these values in its constructor, straight after inflation. The
         * layoutParams come from inflating with a parent and attachToRoot false, so they exist at
         * this point.
         */
        val defaultWidth: Int = itemView.layoutParams.width
        val defaultImageHeight: Int = itemView.ivProgramImage.layoutParams.height
        val defaultCardElevation: Float = (itemView as CardView).cardElevation

        fun bind(
            item: IntroProgramsItemCell
        ) {
            itemView.apply {
                // With no image URL the ImageView shows the placeholder, and any earlier load is
                // cancelled.
                ivProgramImage.loadImagePlaceHolder(item.imageUrl.optimizedImageUrl(),R.drawable.ic_placeholder_big)
                tv_title.text = item.title
                tvDuration.text = (item.duration)
                tvSubTitle.text = item.subtitle
                // The listener is set again on every bind, so a recycled card reports its current
                // item and not an earlier one.
                setOnClickListener {
                    onCellClickListener.onProgramSelected(item)
                }
            }
        }
    }
}
