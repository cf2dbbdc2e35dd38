package com.seltafen.fitness.modules.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * Section title in the group list ("Groups", "Support"); taps are reported like the rows'.
 */
class ChatGroupHeaderDelegate(val onCellClickListner: OnCellClickListner) :
    AbsListItemAdapterDelegate<ChatGroupsHeaderTitle, Cell, ChatGroupHeaderDelegate.HeaderViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ChatGroupsHeaderTitle
    }

    override fun onCreateViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_group_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindViewHolder(item: ChatGroupsHeaderTitle, holder: HeaderViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(cell: ChatGroupsHeaderTitle) {
            itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = cell.title
            itemView.setOnClickListener { onCellClickListner.onCellClick(cell) }
        }
    }
}
