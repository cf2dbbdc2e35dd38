/*
 * Binds a chat message into a sender-side list row that shows an optional date header, the send
 * time, and a seen indicator. The message bubble's width is capped at 80% of the screen, so a 1080
 * px screen gives 864 px. bind hides the whole row when the message is null. updateSeen changes
 * only the seen layout, so it can be called separately after bind.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.ui.R
import com.seltafen.repository.db.entities.UserChatMessage

class SenderPagedUnknownViewHolder(
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener,
) : RecyclerView.ViewHolder(view) {

    /**
     * This 12-hour pattern with an AM/PM marker is used only for the time label; the date header
     * uses its own day-month-year pattern.
     */
    private val timeFormat = "hh:mm a"

    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        if (chat != null) {
            if (shouldShowDate) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).text =
                    ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility =
                    View.GONE
            }
            (itemView.findViewById<AppCompatTextView>(R.id.tvMessage).layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxWidth =
                (getScreenWidth() * 0.80).toInt()
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).text =
                getTimeInFormat(chat.date, timeFormat)

            // Setting VISIBLE here is needed because a recycled holder may still be hidden from an
            // earlier bind with a null message.
            itemView.visibility = View.VISIBLE
        } else {
            itemView.visibility = View.GONE
        }
    }

    fun updateSeen(shouldShow: Boolean) {
        // GONE rather than INVISIBLE, so a hidden seen indicator takes up no space in the row.
        itemView.findViewById<LinearLayout>(R.id.layout_seen).visibility = if (shouldShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
