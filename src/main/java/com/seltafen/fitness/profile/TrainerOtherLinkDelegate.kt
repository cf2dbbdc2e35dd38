/*
 * Renders TrainerOtherLinkCell rows and sends link taps to the listener it was given. Each bind
 * writes the link name, sets the divider from the cell's isLastItem flag, and installs a click
 * handler.
 */
package com.seltafen.fitness.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.OnLinkClickListener
import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class TrainerOtherLinkDelegate(val onLinkClickListener: OnLinkClickListener) : AbsListItemAdapterDelegate<TrainerOtherLinkCell, Cell, TrainerOtherLinkDelegate.TrainerOtherLinkViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TrainerOtherLinkCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TrainerOtherLinkViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trainer_other_link, parent, false)
        return TrainerOtherLinkViewHolder(view)
    }

    override fun onBindViewHolder(item: TrainerOtherLinkCell, holder: TrainerOtherLinkViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class TrainerOtherLinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TrainerOtherLinkCell) {
            itemView.findViewById<AppCompatTextView>(R.id.tvOtherLinkName).text = item.name
            // Passes !isLastItem with the bottom divider view to Visibility, so the last row is
            // handled differently from the rows above it.
            Visibility(!item.isLastItem, itemView.findViewById<View>(R.id.bottomLine))
            // A recycled view gets a new listener on every bind, so a tap always uses the link of
            // the cell bound most recently.
            itemView.setOnClickListener {
                // When the link is null, the tap does nothing.
                item.link?.let { it1 -> onLinkClickListener.onLinkClicked(it1) }
            }
        }

    }
}
