/*
 * Renders TrainerCategoryCell rows inside a list of mixed Cell types. The adapter asks
 * isForViewType to choose this delegate, then inflates the category layout and binds the cell's
 * two text fields.
 */
package com.seltafen.fitness.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class TrainerCategoryDelegate :
        AbsListItemAdapterDelegate<TrainerCategoryCell, Cell, TrainerCategoryDelegate.TrainerCategoryViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TrainerCategoryCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TrainerCategoryViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trainer_category, parent, false)
        return TrainerCategoryViewHolder(view)
    }

    /**
     * Payloads are ignored, so every update rebinds the whole row.
     */
    override fun onBindViewHolder(item: TrainerCategoryCell, holder: TrainerCategoryViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class TrainerCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TrainerCategoryCell) {
            // Views are looked up again on each bind; a null name or detail leaves the text empty.
            itemView.findViewById<AppCompatTextView>(R.id.tvCategoryName).text = item.name
            itemView.findViewById<AppCompatTextView>(R.id.tvCategoryDetails).text = item.details
        }
    }
}
