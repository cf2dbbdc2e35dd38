package com.seltafen.fitness.modules.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.min

/**
 * One chat room in the group list: picture or initials, name, last message, time, mute state and
 * unread badge; a tap anywhere on the row reports the cell.
 */
class ChatGroupItemDelegate(val onCellClickListner: OnCellClickListner) :
    AbsListItemAdapterDelegate<ChatGroupBrief, Cell, ChatGroupItemDelegate.ChatGroupViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ChatGroupBrief
    }

    override fun onCreateViewHolder(parent: ViewGroup): ChatGroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_group, parent, false)
        return ChatGroupViewHolder(view)
    }

    override fun onBindViewHolder(item: ChatGroupBrief, holder: ChatGroupViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class ChatGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(cell: ChatGroupBrief) {
            val ivGroupImage = itemView.findViewById<AppCompatImageView>(R.id.ivGroupImage)
            val placeholderInitials = itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials)
            Visibility(cell.groupImage.isNullOrEmpty(), placeholderInitials)
            Visibility(!cell.groupImage.isNullOrEmpty(), ivGroupImage)
            if (cell.groupImage.isNullOrEmpty()) {
                placeholderInitials.text = firstAndLastInitials(cell.groupName)
            } else {
                ivGroupImage.loadImage(cell.groupImage)
            }
            itemView.findViewById<AppCompatTextView>(R.id.groupNameTv).text = cell.groupName
            itemView.findViewById<AppCompatTextView>(R.id.lastMessageTv).text = cell.lastMessage
            itemView.findViewById<AppCompatTextView>(R.id.timestampTv).text = cell.timestamp ?: ""
            Visibility(cell.isMute, itemView.findViewById<AppCompatImageView>(R.id.ivMute))
            // Same cap as the chat header badge: 150 unread shows "99".
            val badgeTv = itemView.findViewById<AppCompatTextView>(R.id.badgeTv)
            Visibility(cell.unreadCount > 0, badgeTv)
            badgeTv.text = min(cell.unreadCount, 99).toString()
            itemView.setOnClickListener { onCellClickListner.onCellClick(cell) }
        }
    }
}
