/*
 * Adapter delegate that renders PlanHistoryItemCell rows in a RecyclerView list of Cell items. The
 * base class asks isForViewType which delegate owns a row. onCreateViewHolder then inflates the
 * line-item layout once per holder, and onBindViewHolder fills that layout for each position
 * through the holder's bind.
 */
package com.seltafen.fitness.modules.profile.view.delegate.planHistoryDelegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.profile.cell.planHistoryCell.PlanHistoryItemCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_plan_history_line_item.view.*

class PlanNameDelegate :
    AbsListItemAdapterDelegate<PlanHistoryItemCell, Cell, PlanNameDelegate.PlanNameItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): PlanNameItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_plan_history_line_item, parent, false)
        return PlanNameItemViewHolder(view)
    }

    // Only PlanHistoryItemCell rows are claimed; the base class casts the item to that type before
    // it calls onBindViewHolder.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is PlanHistoryItemCell
    }

    // Payloads are ignored, so every bind, including a partial update, rewrites both text views.
    override fun onBindViewHolder(
        item: PlanHistoryItemCell,
        holder: PlanNameItemViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }


    class PlanNameItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: PlanHistoryItemCell) {
            itemView.tv_plan_name.text = item.planName
            itemView.tv_plan_date.text = item.planDuration

        }
    }

}
