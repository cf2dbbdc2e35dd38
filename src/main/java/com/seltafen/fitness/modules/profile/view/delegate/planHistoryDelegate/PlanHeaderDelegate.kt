package com.seltafen.fitness.modules.profile.view.delegate.planHistoryDelegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.planHistoryCell.PlanHeaderCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * Section header of the plan history list, showing the cell's title text.
 */
class PlanHeaderDelegate :
    AbsListItemAdapterDelegate<PlanHeaderCell, Cell, PlanHeaderDelegate.PlanHeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): PlanHeaderViewHolder =
        PlanHeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_plan_history_header, parent, false)
        )

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is PlanHeaderCell

    override fun onBindViewHolder(item: PlanHeaderCell, holder: PlanHeaderViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    class PlanHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: PlanHeaderCell) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_plan_header).text = item.planHeader
        }
    }
}
