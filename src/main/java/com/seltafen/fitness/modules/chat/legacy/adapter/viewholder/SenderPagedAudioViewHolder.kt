/*
 * Binds one sender-side audio chat message into a list row: an optional date header, the clip
 * duration, the send time, a not-yet-sent status icon and a click that passes the message to the
 * interaction listener. The media state decides which of four overlay controls is shown: a
 * download icon, an upload icon, a circular progress or an indeterminate bar. Completed media goes
 * through checkFileStatus and then checkDownloadingStatus, and other media goes through
 * checkUploadingStatus. Views are looked up with findViewById on every call, so the holder keeps
 * no view references between binds.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.repository.db.entities.UserChatMessage
import com.dinuscxj.progressbar.CircleProgressBar

class SenderPagedAudioViewHolder(
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener,
) : RecyclerView.ViewHolder(view) {

    /**
     * Pattern passed to getTimeInFormat for the message time. In standard date patterns, hh is the
     * 12-hour hour and a is the AM/PM marker.
     */
    private val timeFormat = "hh:mm a"

    /**
     * A null chat hides the whole row. Holders are recycled, so the non-null branch must set the
     * row back to VISIBLE, or a row hidden once would stay hidden for later messages.
     */
    fun bind(
        chat: UserChatMessage?,
        shouldShowDate: Boolean,
    ) {
        if (chat != null) {
            // The header is set to GONE explicitly in the else branch because a recycled holder
            // may still show a date from its previous message.
            if (shouldShowDate) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).text =
                    ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = GONE
            }
            // Only an explicit true counts as completed. A null media or a null completed flag
            // takes the upload path.
            if (chat.media?.completed == true) {
                checkFileStatus(chat)
            } else {
                checkUploadingStatus(chat)
            }
            // The duration is in seconds. For example, 125 gives 2 and 5 and shows as "2:05", and
            // null media shows "0:00". Minutes are not capped at an hour, so 3725 shows as
            // "62:05".
            val seconds = chat.media?.duration ?: 0
            itemView.findViewById<AppCompatTextView>(R.id.fileDuration).text =
                String.format("%01d:%02d", seconds / 60, seconds % 60)
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).text =
                getTimeInFormat(chat.date, timeFormat)
            // The status icon is visible only while the message is not yet sent.
            if (chat.isSent) {
                itemView.findViewById<AppCompatImageView>(R.id.ivMessageStatus).visibility = GONE
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.ivMessageStatus).visibility =
                    VISIBLE
            }

            // The listener is replaced on every bind, so a click always reports the message bound
            // most recently.
            itemView.findViewById<ConstraintLayout>(R.id.messageView).setOnClickListener {
                interactionListener.onAttachmentClicked(
                    chat
                )
            }
            itemView.visibility = VISIBLE
        } else {
            itemView.visibility = GONE
        }
    }

    private fun checkFileStatus(chat: UserChatMessage) {
        // When a local copy exists, nothing needs transferring, so all four overlays are hidden.
        if (ChatUtils.isAudioLocalCopyAvailable(chat)) {
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = GONE
            itemView.findViewById<AppCompatImageView>(R.id.ivUploadIcon).visibility = GONE
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = GONE
            itemView.findViewById<ProgressBar>(R.id.uploadingProgress).visibility = GONE
        } else {
            checkDownloadingStatus(chat)
        }
    }

    private fun checkDownloadingStatus(chat: UserChatMessage) {
        // While downloading, only the circular progress is shown, filled to the stored percent. A
        // null percent gives 0.
        if (chat.downloadingStatus == DownloadingStatus.DOWNLOADING.value) {
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = GONE
            itemView.findViewById<AppCompatImageView>(R.id.ivUploadIcon).visibility = GONE
            itemView.findViewById<ProgressBar>(R.id.uploadingProgress).visibility = GONE
            if (itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility != VISIBLE) {
                itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility =
                    VISIBLE
            }
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).progress =
                chat.downloadingPercent ?: 0
        } else {
            // Any status other than downloading leaves only the download icon visible.
            itemView.findViewById<AppCompatImageView>(R.id.ivUploadIcon).visibility = GONE
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = GONE
            itemView.findViewById<ProgressBar>(R.id.uploadingProgress).visibility = GONE
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = VISIBLE
        }
    }

    private fun checkUploadingStatus(chat: UserChatMessage) {
        // During upload, a percent of 5 or less, including a null percent read as 0, shows the
        // indeterminate bar. For example, 5 shows the bar, and 6 shows the circle at 6.
        if (chat.downloadingStatus == DownloadingStatus.UPLOADING.value) {
            Visibility(
                false,
                itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon),
                itemView.findViewById<AppCompatImageView>(R.id.ivUploadIcon),
            )
            // Early upload progress shows the indeterminate bar instead of the circle
            if ((chat.downloadingPercent ?: 0) <= 5) {
                Visibility(false, itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress))
                Visibility(true, itemView.findViewById<ProgressBar>(R.id.uploadingProgress))
            } else {
                Visibility(false, itemView.findViewById<ProgressBar>(R.id.uploadingProgress))
                if (itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility != VISIBLE) {
                    itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility =
                        VISIBLE
                }
                itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).progress =
                    chat.downloadingPercent ?: 0
            }
        } else if (chat.downloadingStatus == DownloadingStatus.UPLOADING_FAILED.value) {
            Visibility(
                false,
                itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress),
                itemView.findViewById<ProgressBar>(R.id.uploadingProgress),
                itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon),
            )

            Visibility(true, itemView.findViewById<AppCompatImageView>(R.id.ivUploadIcon))
        }
    }

    /**
     * Called separately from bind, and it changes only the seen layout, so other row state is left
     * as it is.
     */
    fun updateSeen(shouldShow: Boolean) {
        itemView.findViewById<LinearLayout>(R.id.layout_seen).visibility =
            if (shouldShow) VISIBLE else GONE
    }
}
