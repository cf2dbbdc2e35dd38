/*
 * Shows a TrainerHeaderCell as a text-only header row. The delegate accepts only TrainerHeaderCell
 * items and inflates cell_trainer_header. Binding copies the name, title and description of the
 * cell's trainerHeader into three text views. The row has no click handling and does not use
 * payloads.
 */
package com.seltafen.fitness.modules.profile.view.delegate.aboutTrainerDelegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.aboutTrainerCell.TrainerHeaderCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_trainer_header.view.*

class TrainerHeaderDelegate() :
    AbsListItemAdapterDelegate<TrainerHeaderCell, Cell, TrainerHeaderDelegate.TrainerHeaderItemViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TrainerHeaderCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TrainerHeaderDelegate.TrainerHeaderItemViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_trainer_header, parent, false)
            .run { TrainerHeaderDelegate.TrainerHeaderItemViewHolder(this) }
    }

    override fun onBindViewHolder(
        item: TrainerHeaderCell,
        holder: TrainerHeaderDelegate.TrainerHeaderItemViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every update rewrites all three fields.
        holder.bind(item)
    }

    // A nested class rather than an inner class, so the holder keeps no reference to the delegate.
    class TrainerHeaderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TrainerHeaderCell) {
            itemView.apply {
                // Each bind overwrites all three text views, so a reused holder never shows text
                // from the trainer it showed before.
                val header = item.trainerHeader
                tvTrainerName.text = header.name
                tvTrainerTitle.text =
                    header.title
                tvTrainerDesc.text = header.description

            }
        }

    }
}
