/*
 * Shows each TrainerHeaderCell as an item_trainer_header row by copying the cell's designation and
 * description into two text views. The row has no click handling.
 */
package com.seltafen.fitness

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.profile.TrainerHeaderCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class TrainerHeaderDelegate :
    AbsListItemAdapterDelegate<TrainerHeaderCell, Cell, TrainerHeaderDelegate.TrainerHeaderViewHolder>() {

    /**
     * Claims only TrainerHeaderCell, so this delegate can sit in a shared adapter with others that
     * claim their own cell types.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TrainerHeaderCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TrainerHeaderViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return TrainerHeaderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trainer_header, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: TrainerHeaderCell,
        holder: TrainerHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class TrainerHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TrainerHeaderCell) {
            with(itemView) {
                // Both texts are set on every bind, so a recycled row shows the current cell's
                // values, not those of the item it showed before.
                findViewById<AppCompatTextView>(R.id.tvDesignation).text = item.designation
                findViewById<AppCompatTextView>(R.id.tvDescription).text = item.description
            }
        }
    }


}
