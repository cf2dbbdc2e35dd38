/*
 * Renders SocialItemCell entries from a list of Cell items as tappable rows in a RecyclerView,
 * using the adapterdelegates library. isForViewType accepts only SocialItemCell, and
 * onCreateViewHolder inflates social_items and gives the optional link callback to each holder.
 * onBindViewHolder passes the cell to bind, which sets the title, shows or hides bottomBorder, and
 * sends the cell's socialLink to the callback on a tap.
 */
package com.seltafen.fitness.modules.profile.view.delegate.aboutTrainerDelegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.aboutTrainerCell.SocialItemCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.social_items.view.*

class SocialItemDelegate(
    private val clickListener: ((link: String) -> Unit)?,
) :
    AbsListItemAdapterDelegate<SocialItemCell, Cell, SocialItemDelegate.SocialItemViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is SocialItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): SocialItemViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.social_items, parent, false)
            .run { SocialItemViewHolder(this,clickListener) }
    }

    // Payloads are ignored, so a partial change still runs the full bind.
    override fun onBindViewHolder(
        item: SocialItemCell,
        holder: SocialItemViewHolder,
        payloads: MutableList<Any>,
    ) {
        holder.bind(item)
    }

    class SocialItemViewHolder(
        itemView: View,
        private val clickListener: ((link: String) -> Unit)?
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: SocialItemCell) {
            itemView.apply {
                tvKey.text = item.title
                // Both branches set the visibility because holders are reused; a reused row would
                // otherwise keep the border state of the item it showed before.
                if (item.border){
                    bottomBorder.visibility = View.VISIBLE
                } else {
                    bottomBorder.visibility = View.GONE

                }


                // The listener is replaced on each bind so a click reports this item's link.
                setOnClickListener {
                    // With a null callback, a tap does nothing.
                    clickListener?.invoke(item.socialLink)
                }
            }
        }
    }
}
