/*
 * Binds one outgoing text message in the paged chat list: a null message hides the row, otherwise
 * bind sets the date header, caps the bubble width, fills in text and time, shows the pending icon
 * until the message is sent, and makes links clickable through the interaction listener.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.text.util.Linkify
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.repository.db.entities.UserChatMessage
import kotlinx.android.synthetic.main.item_chat_sender_text.view.*
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class SenderPagedTextViewHolder(
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener,
) :
    RecyclerView.ViewHolder(view) {
    private val timeFormat = "hh:mm a"

    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        itemView.apply {
            if (chat != null) {
                if (shouldShowDate) {
                    tv_message_date.visibility = View.VISIBLE
                    tv_message_date.text = ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
                } else {
                    tv_message_date.visibility = View.GONE
                }
                val layoutParams = tvMessage.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams

                // The text may grow to at most 80% of the screen width, for example 800 px on a
                // 1000 px screen, and wraps beyond that.
                layoutParams.matchConstraintMaxWidth = (getScreenWidth() * 0.80).toInt()

                tvMessage.text = chat.body
                if (chat.isSent) {
                    ivMessageStatus.visibility = View.GONE
                } else {
                    ivMessageStatus.visibility = View.VISIBLE
                }

                // This runs after the body is set, because linkify scans tvMessage's current text.
                linkifyUrlInChat()

                tvMessageTime.text = getTimeInFormat(chat.date, timeFormat)

                visibility = View.VISIBLE
            } else {
                // A null message collapses the row, and the VISIBLE above restores it when the row
                // is rebound.
                visibility = View.GONE
            }
        }
    }

    fun updateSeen(shouldShow: Boolean) {
        itemView.layout_seen.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun linkifyUrlInChat() {
        BetterLinkMovementMethod.linkify(Linkify.ALL, itemView.tvMessage)
            .setOnLinkClickListener { _, url ->
                interactionListener.onChatDeepLinkAction(url)
                // Returning true marks the click as handled, so the URL goes only to
                // onChatDeepLinkAction.
                return@setOnLinkClickListener true
            }
    }
}
