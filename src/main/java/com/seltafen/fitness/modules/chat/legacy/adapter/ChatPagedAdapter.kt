/*
 * Shows a paged chat history in a RecyclerView and gives each message one of twelve row kinds,
 * chosen from its type and from whether the current user wrote it. getItemViewType maps each
 * message to a constant, onCreateViewHolder inflates the layout and holder for that constant, and
 * onBindViewHolder hands the message and a date-header flag from shouldAddDate to the holder. A
 * partial bind whose first payload is a Boolean only refreshes the seen state of the current
 * user's own rows through updateSeen. Every holder gets the interaction listener, and received
 * holders also get companyId.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.ReceivedPagedAttachmentViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.ReceivedPagedAudioViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.ReceivedPagedImageViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.ReceivedPagedTextViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.ReceivedPagedUnknownViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.ReceivedPagedVideoViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.SenderPagedAttachmentViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.SenderPagedAudioViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.SenderPagedImageViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.SenderPagedTextViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.SenderPagedUnknownViewHolder
import com.seltafen.fitness.modules.chat.legacy.adapter.viewholder.SenderPagedVideoViewHolder
import com.seltafen.repository.data.MessageType
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.ui.R
import com.seltafen.repository.db.entities.UserChatMessage

/**
 * userUId is compared with each message's authorId to pick the sender or received row, and
 * callback is handed to the paging base class for diffing.
 */
class ChatPagedAdapter(
    callback: DiffUtil.ItemCallback<UserChatMessage>,
    val companyId: String,
    private val userUId: String,
    private val interactionListener: ChatInteractionListener
) : PagingDataAdapter<UserChatMessage, RecyclerView.ViewHolder>(callback) {


    /**
     * Each view type inflates its own layout without attaching it to parent, since RecyclerView
     * attaches the row itself. The holder class built here must match the cast made for the same
     * type in both bind paths, or binding throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            SENDER_TEXT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_sender_text, parent, false)
                return SenderPagedTextViewHolder(view, interactionListener)
            }
            RECEIVER_TEXT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_receiver_text, parent, false)
                return ReceivedPagedTextViewHolder(companyId, view, interactionListener)
            }
            SENDER_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_sender_image, parent, false)
                return SenderPagedImageViewHolder(view, interactionListener)
            }
            RECEIVER_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_receiver_image, parent, false)
                return ReceivedPagedImageViewHolder(companyId, view, interactionListener)
            }
            SENDER_ATTACHMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_sender_attachment, parent, false)
                return SenderPagedAttachmentViewHolder(view, interactionListener)
            }
            RECEIVER_ATTACHMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_receiver_attachment, parent, false)
                return ReceivedPagedAttachmentViewHolder(companyId, view, interactionListener)
            }
            SENDER_VIDEO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_sender_video, parent, false)
                return SenderPagedVideoViewHolder(view, interactionListener)
            }
            RECEIVER_VIDEO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_receiver_video, parent, false)
                return ReceivedPagedVideoViewHolder(companyId, view, interactionListener)
            }
            SENDER_AUDIO_ATTACHMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_sender_audio_attachment, parent, false)
                return SenderPagedAudioViewHolder(view, interactionListener)
            }
            RECEIVER_AUDIO_ATTACHMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_receiver_audio_attachment, parent, false)
                return ReceivedPagedAudioViewHolder(companyId, view, interactionListener)
            }
            RECEIVER_UNKNOWN -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_receiver_unknown, parent, false)
                return ReceivedPagedUnknownViewHolder(companyId, view, interactionListener)
            }
            SENDER_UNKNOWN -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_sender_unknown, parent, false)
                return SenderPagedUnknownViewHolder(view, interactionListener)
            }
            else -> {
                // Reached only for view-type values outside the twelve constants.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_receiver_unknown, parent, false)
                return SenderPagedTextViewHolder(view, interactionListener)
            }
        }
    }

    /**
     * A non-empty payload list asks for a partial update of this row, so the full bind is skipped.
     * An empty list goes to super, which calls the two-argument onBindViewHolder below.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // Only the current user's own rows take payload updates, and getItemViewType is worked
            // out again from the snapshot for each test. A received row with payloads is left as
            // it is.
            if (getItemViewType(position) == SENDER_TEXT ||
                getItemViewType(position) == SENDER_IMAGE ||
                getItemViewType(position) == SENDER_ATTACHMENT ||
                getItemViewType(position) == SENDER_AUDIO_ATTACHMENT ||
                getItemViewType(position) == SENDER_VIDEO ||
                getItemViewType(position) == SENDER_UNKNOWN
            ) {
                // Only the first payload is read, and only when it is a Boolean. Any other payload
                // makes the bind do nothing.
                if (payloads[0] is Boolean) {
                    updateSeen(payloads[0] as Boolean, position, holder)
                }
            }
        } else super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Relies on onCreateViewHolder having built the holder class that matches each sender type.
     * Received types match no branch and are ignored.
     */
    private fun updateSeen(
        update: Boolean, position: Int,
        holder: RecyclerView.ViewHolder
    ) {
        when (getItemViewType(position)) {
            SENDER_TEXT -> {
                (holder as SenderPagedTextViewHolder).updateSeen(update)
            }
            SENDER_IMAGE -> {
                (holder as SenderPagedImageViewHolder).updateSeen(update)
            }
            SENDER_ATTACHMENT -> {
                (holder as SenderPagedAttachmentViewHolder).updateSeen(update)
            }
            SENDER_AUDIO_ATTACHMENT -> {
                (holder as SenderPagedAudioViewHolder).updateSeen(update)
            }
            SENDER_VIDEO -> {
                (holder as SenderPagedVideoViewHolder).updateSeen(update)
            }
            SENDER_UNKNOWN -> {
                (holder as SenderPagedUnknownViewHolder).updateSeen(update)
            }
        }
    }

    /**
     * Items come from snapshot(), but getItem() is called first so binding reports access and the
     * pager can load further pages.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)
        // Each branch casts the holder to the class onCreateViewHolder made for the same type and
        // passes the message at this position in the snapshot, plus whether it needs a date
        // header.
        when (getItemViewType(position)) {
            SENDER_TEXT -> {
                (holder as SenderPagedTextViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            RECEIVER_TEXT -> {
                (holder as ReceivedPagedTextViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            SENDER_IMAGE -> {
                (holder as SenderPagedImageViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            RECEIVER_IMAGE -> {
                (holder as ReceivedPagedImageViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            SENDER_ATTACHMENT -> {
                (holder as SenderPagedAttachmentViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            RECEIVER_ATTACHMENT -> {
                (holder as ReceivedPagedAttachmentViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            SENDER_VIDEO -> {
                (holder as SenderPagedVideoViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            RECEIVER_VIDEO -> {
                (holder as ReceivedPagedVideoViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            SENDER_AUDIO_ATTACHMENT -> {
                (holder as SenderPagedAudioViewHolder).bind(snapshot().items[position], shouldAddDate(position))
            }
            RECEIVER_AUDIO_ATTACHMENT -> {
                (holder as ReceivedPagedAudioViewHolder).bind(
                    snapshot().items[position],
                    shouldAddDate(position)
                )
            }
            RECEIVER_UNKNOWN -> {
                (holder as ReceivedPagedUnknownViewHolder).bind(
                    snapshot().items[position],
                    shouldAddDate(position)
                )
            }
            SENDER_UNKNOWN -> {
                (holder as SenderPagedUnknownViewHolder).bind(
                    snapshot().items[position],
                    shouldAddDate(position)
                )
            }
        }
    }

    // A date header is shown unless the next item falls on the same day.
    private fun shouldAddDate(position: Int): Boolean {
        var nextChat: UserChatMessage? = null
        // For the last item, position + 1 is past the end and indexing throws. The exception is
        // swallowed, so nextChat stays null and the last item always gets a header.
        try {
            nextChat = snapshot().items[position + 1]
        } catch (e: Exception) {
        }
        // Only the calendar day is compared, because both dates are formatted as dd-MMM-yyyy.
        // Messages at 09:00 and 23:30 on the same day give equal strings, so no header. If the
        // current item is null, its side is null and the strings never match, so a header is
        // shown.
        if (nextChat != null && nextChat.date.getTimeInFormat("dd-MMM-yyyy") == snapshot().items[position]?.date?.getTimeInFormat(
                "dd-MMM-yyyy"
            )
        ) return false
        return true
    }

    /**
     * The message type is lowercased before it is compared with each MessageType value, so a match
     * needs that value to be lowercase too. A matching message whose authorId equals userUId gets
     * the sender constant. For example, the user's own text message gives SENDER_TEXT, which is 0.
     */
    override fun getItemViewType(position: Int): Int {
        snapshot().items[position]?.let {
            return when (it.type.lowercase()) {
                MessageType.IMAGE.value -> {
                    if (userUId == it.authorId) SENDER_IMAGE else RECEIVER_IMAGE
                }
                MessageType.TEXT.value -> {
                    if (userUId == it.authorId) SENDER_TEXT else RECEIVER_TEXT
                }
                MessageType.VIDEO.value -> {
                    if (userUId == it.authorId) SENDER_VIDEO else RECEIVER_VIDEO
                }
                MessageType.AUDIO.value -> {
                    if (userUId == it.authorId) SENDER_AUDIO_ATTACHMENT else RECEIVER_AUDIO_ATTACHMENT
                }
                MessageType.ATTACHMENT.value -> {
                    if (userUId == it.authorId) SENDER_ATTACHMENT else RECEIVER_ATTACHMENT
                }
                else -> {
                    // Any type that matches none of the five known values becomes an unknown row,
                    // still split by author.
                    return if (userUId == it.authorId) SENDER_UNKNOWN else RECEIVER_UNKNOWN
                }
            }
        }
        // A null snapshot entry falls through to the base adapter, which returns 0 by default.
        // That is the same value as SENDER_TEXT.
        return super.getItemViewType(position)
    }

    /**
     * Callbacks the row holders use to send user actions back to the screen. Each gets the message
     * concerned, and onImageRetryClicked and onSaveClicked also get an int position.
     */
    interface ChatInteractionListener {
        fun onImageClicked(userChatMessage: UserChatMessage)
        fun onImageRetryClicked(userChatMessage: UserChatMessage, position: Int)
        fun onSaveClicked(userChatMessage: UserChatMessage, position: Int)
        fun onChatLongPress(userChatMessage: UserChatMessage)
        /**
         * saveToStorage is false when a caller leaves it out.
         */
        fun onAttachmentClicked(userChatMessage: UserChatMessage, saveToStorage: Boolean = false)
        fun onChatDeepLinkAction(clickedUrl: String)
        fun onUnknownClicked(userChatMessage: UserChatMessage)
    }
}

/**
 * For 0 to 9, sender kinds are even and the matching received kind is the next odd number. Every
 * value must be distinct, because the when blocks above branch on them.
 */
const val SENDER_TEXT = 0
const val RECEIVER_TEXT = 1
const val SENDER_IMAGE = 2
const val RECEIVER_IMAGE = 3
const val SENDER_ATTACHMENT = 4
const val RECEIVER_ATTACHMENT = 5
const val SENDER_VIDEO = 6
const val RECEIVER_VIDEO = 7
const val SENDER_AUDIO_ATTACHMENT = 8
const val RECEIVER_AUDIO_ATTACHMENT = 9
/**
 * Both unknown kinds are negative, so they stay outside the 0 to 9 range used by the known types.
 */
const val RECEIVER_UNKNOWN = -1
const val SENDER_UNKNOWN = -2
