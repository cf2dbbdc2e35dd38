/*
 * Binds the trainer's name row. The delegate claims TrainerNameCell items, inflates
 * item_trainer_name, and writes the cell's name into tvTrainerName on each bind.
 */
package com.seltafen.fitness.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * Shows the trainer's name row at the top of the trainer profile.
 */
class TrainerNameDelegate :
        AbsListItemAdapterDelegate<TrainerNameCell, Cell, TrainerNameDelegate.TrainerNameViewHolder>() {

    /**
     * Only TrainerNameCell items are claimed; the list and position are ignored.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TrainerNameCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TrainerNameViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trainer_name, parent, false)
        return TrainerNameViewHolder(view)
    }

    /**
     * Payloads are ignored, so every update rewrites the name.
     */
    override fun onBindViewHolder(item: TrainerNameCell, holder: TrainerNameViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class TrainerNameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TrainerNameCell) {
            // The view is found on each bind, and the layout must contain tvTrainerName as an
            // AppCompatTextView.
            itemView.findViewById<AppCompatTextView>(R.id.tvTrainerName).text = item.name
        }
    }
}
