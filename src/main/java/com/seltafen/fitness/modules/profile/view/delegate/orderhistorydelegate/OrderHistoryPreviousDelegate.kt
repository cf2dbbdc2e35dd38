package com.seltafen.fitness.modules.profile.view.delegate.orderhistorydelegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.orderhistorycell.OrderPreviousItemCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * Shows the "previous orders" divider row; the cell carries no data, so binding does nothing.
 */
class OrderHistoryPreviousDelegate :
    AbsListItemAdapterDelegate<OrderPreviousItemCell, Cell, OrderHistoryPreviousDelegate.OrderPreviousViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): OrderPreviousViewHolder =
        OrderPreviousViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_order_history_previous, parent, false)
        )

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is OrderPreviousItemCell

    override fun onBindViewHolder(
        item: OrderPreviousItemCell,
        holder: OrderPreviousViewHolder,
        payloads: MutableList<Any>
    ) {
    }

    class OrderPreviousViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
