/*
 * Binds each feedback channel cell to a row that shows the channel's label and reports a tap
 * anywhere on the row to the shared listener. The delegate is chosen for FeedbackChannelCell
 * items, inflates item_feedback_channel and sets the text and click handler in bind.
 */
package com.seltafen.fitness.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class FeedbackChannelDelegate(val onCellClickListner: OnCellClickListner) :
    AbsListItemAdapterDelegate<FeedbackChannelCell, Cell, FeedbackChannelDelegate.FeedbackChannelViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is FeedbackChannelCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): FeedbackChannelViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_feedback_channel, parent, false)
        return FeedbackChannelViewHolder(view)
    }

    override fun onBindViewHolder(
        item: FeedbackChannelCell,
        holder: FeedbackChannelViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class FeedbackChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(cell: FeedbackChannelCell) {
            // The label is set on every bind so that a recycled row never keeps text from an
            // earlier channel.
            itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = cell.channel.label
            // Unlike the cancel row, the whole row is clickable here.
            itemView.setOnClickListener {
                onCellClickListner.onCellClick(cell)
            }
        }
    }
}
