/*
 * Shows daily entry cells in a RecyclerView of mixed Cell items: this delegate claims
 * DailyEntryCell items, inflates one row layout for them, and has the holder write each entry's
 * date and value into two text views.
 */
package com.seltafen.fitness.ui.progress.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.model.layoutModels.DailyEntryData
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.DailyEntryCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ComparisonDetailLogDelegate :
    AbsListItemAdapterDelegate<DailyEntryCell, Cell, ComparisonDetailLogDelegate.LogDetailsViewHolder>() {

    /**
     * Only DailyEntryCell items return true, so the adapter sends other Cell types to other
     * delegates.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) =
        item is DailyEntryCell

    /**
     * attachToRoot is false because RecyclerView attaches rows itself, while the parent still
     * supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup): LogDetailsViewHolder {
        return LogDetailsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_progress_list_home,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(
        item: DailyEntryCell,
        holder: LogDetailsViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so partial updates rebind the whole row.
        holder.bind(item.progressDetailData)
    }

    class LogDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up again on every bind because the holder keeps no references to them.
         */
        fun bind(item: DailyEntryData) {
            // Set item data
            itemView.findViewById<AppCompatTextView>(R.id.tvWaterQty).text = item.date
            itemView.findViewById<AppCompatTextView>(R.id.tvWaterTime).text = item.value
        }
    }
}
