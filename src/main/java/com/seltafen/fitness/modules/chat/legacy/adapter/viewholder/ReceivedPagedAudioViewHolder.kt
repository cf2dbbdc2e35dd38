/*
 * Binds one received audio chat message into a recycled list row, filling its date header, time,
 * duration, download indicator and sender styling, or hiding the row when the message is null.
 * Sender styling is decided twice in bind. First the author and staff id pick between setStaffView
 * and resetNonStaffView. Then whether a trainer name resolved calls applyStaffView or
 * resetNonStaffView again, so the second pass controls the author label and where the time is
 * anchored. Both helpers rewrite the ConstraintSet of the time view's parent on every bind,
 * because a recycled row keeps the previous message's layout.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.db.entities.UserChatMessage
import com.dinuscxj.progressbar.CircleProgressBar

/**
 * companyId is compared with each message's authorId to decide whether staff colouring can apply.
 */
class ReceivedPagedAudioViewHolder(
        val companyId: String,
        view: View,
        val interactionListener: ChatPagedAdapter.ChatInteractionListener
) : RecyclerView.ViewHolder(view) {
    private val timeFormat = "hh:mm a"

    /**
     * The caller decides shouldShowDate; a null chat hides the whole row instead of binding it.
     */
    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        if (chat != null) {

            if (shouldShowDate) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).text = ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.GONE
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).text = chat.date.getTimeInFormat(timeFormat)

            itemView.findViewById<ConstraintLayout>(R.id.messageView).setOnClickListener {
                interactionListener.onAttachmentClicked(chat)
            }

            itemView.findViewById<ConstraintLayout>(R.id.messageView).setOnLongClickListener {
                interactionListener.onChatLongPress(chat)
                return@setOnLongClickListener true
            }

            // Duration is split as seconds, so 125 becomes "2:05" and a missing media object shows
            // "0:00".
            val duration = chat.media?.duration ?: 0

            itemView.findViewById<AppCompatTextView>(R.id.fileDuration).text = String.format("%01d:%02d", duration / 60, duration % 60)
            // Download indicators are only touched when the media has an identifier; an available
            // local copy hides both the icon and the progress ring.
            if (chat.media != null && chat.media!!.identifier != null) {
                if (ChatUtils.isAudioLocalCopyAvailable(chat)) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.GONE
                    itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.GONE
                } else {
                    checkDownloadingStatus(chat)
                }
            }

            // Only company-authored messages with a non-empty staffId go through setStaffView;
            // every other case restores the default bubble.
            if (chat.authorId == companyId) {
                if (chat.staffId.isNullOrEmpty())
                    itemView.resetNonStaffView()
                else
                    setStaffView(chat, itemView)
            } else itemView.resetNonStaffView()

            // Without a sender name, fall back to the staff member's name from the trainer's author colours
            val trainerName = if (chat.senderName != null) {
                chat.senderName
            } else if (!chat.staffId.isNullOrEmpty()) {
                TrainerRepository.getTrainer()?.getChatAuthorColor(chat.staffId ?: "")?.second
            } else {
                null
            }

            Visibility(chat.showImage, itemView.findViewById<CardView>(R.id.holderImage))
            Visibility(!chat.senderImage.isNullOrEmpty() || !chat.senderImageData.isNullOrEmpty(), itemView.findViewById<AppCompatImageView>(R.id.ivPic))
            Visibility(chat.senderImage.isNullOrEmpty(), itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials))
            // A senderImage URL takes priority; senderImageData is decoded and loaded only when
            // senderImage is null.
            chat.senderImage?.let { itemView.findViewById<AppCompatImageView>(R.id.ivPic).loadImage(it) }
                    ?: kotlin.run {
                        chat.senderImageData?.let { itemView.findViewById<AppCompatImageView>(R.id.ivPic).loadImage(ImageCompressionUtil.decode(it)) }
                    }
            itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials).text = if (trainerName != null) firstAndLastInitials(trainerName) else null

            // This pass overrides the label state from the author check: a resolved name shows the
            // author line and pins the time, while no name restores the default bubble even if
            // setStaffView had coloured it.
            if (trainerName != null) {
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = trainerName
                itemView.applyStaffView()
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = ""
                itemView.resetNonStaffView()
            }
            // Long press is registered on the whole row as well as on messageView, and both
            // consume the event by returning true.
            itemView.setOnLongClickListener {
                interactionListener.onChatLongPress(chat)
                return@setOnLongClickListener true
            }
            itemView.visibility = View.VISIBLE
        } else {
            itemView.visibility = View.GONE
        }
    }

    /**
     * getChatAuthorColor yields a triple read here as colour string, display name and border flag.
     * A null trainer or null result falls through to resetNonStaffView. An empty colour also
     * resets, which hides the author label that was just made visible.
     */
    private fun setStaffView(chat: UserChatMessage, itemView: View) {
        val trainer = TrainerRepository.getTrainer()
        trainer?.getChatAuthorColor(chat.staffId ?: "")?.let {
            itemView.applyStaffView()
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = it.second ?: ""
            if (it.first.isNullOrEmpty()) itemView.resetNonStaffView() else {
                // A null border flag counts as true, so the bordered drawable is used unless the
                // flag is explicitly false.
                itemView.findViewById<ConstraintLayout>(R.id.messageView).background = if (it.third != false) ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text_border) else ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text_no_border)
                // Color.parseColor throws for strings it cannot parse, and this falls back to
                // off_white so the tint and author colour still get a value.
                val colorCode = try {
                    Color.parseColor(it.first)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ContextCompat.getColor(itemView.context, R.color.off_white)
                }
                itemView.findViewById<ConstraintLayout>(R.id.messageView).backgroundTintList = ColorStateList.valueOf(colorCode)
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).setTextColor(colorCode)
            }
        } ?: itemView.resetNonStaffView()
    }

    /**
     * Shows the author label and connects the time's end to messageView's end. Nothing changes if
     * the time view's parent is not a ConstraintLayout.
     */
    private fun View.applyStaffView() {
        Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor))
        val constraintSet = ConstraintSet()
        val tvMessageTime = itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime)
        val parent = tvMessageTime.parent as? ConstraintLayout
        parent?.let {
            constraintSet.clone(it)
            constraintSet.connect(R.id.tvMessageTime, ConstraintSet.END, R.id.messageView, ConstraintSet.END)
            constraintSet.applyTo(it)
        }
    }

    /**
     * Restores the plain bubble drawable, the off_white tint, a hidden author label in steel
     * colour, and removes the time's end constraint that applyStaffView adds.
     */
    private fun View.resetNonStaffView() {
        itemView.findViewById<ConstraintLayout>(R.id.messageView).background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text)
        itemView.findViewById<ConstraintLayout>(R.id.messageView).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.off_white))
        Visibility(false, itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor))
        itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).setTextColor(ContextCompat.getColor(itemView.context, R.color.steel))
        val constraintSet = ConstraintSet()
        val tvMessageTime = itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime)
        val parent = tvMessageTime.parent as? ConstraintLayout
        parent?.let {
            constraintSet.clone(it)
            constraintSet.clear(R.id.tvMessageTime, ConstraintSet.END)
            constraintSet.applyTo(it)
        }
    }

    /**
     * Only the DOWNLOADING status shows the progress ring, with a null percent treated as 0. Any
     * other status shows the download icon instead.
     */
    private fun checkDownloadingStatus(chat: UserChatMessage) {
        if (chat.downloadingStatus == DownloadingStatus.DOWNLOADING.value) {
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.GONE
            // Visibility is only written when the ring is not already visible, so repeated binds
            // during a download just update the progress value.
            if (itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility != View.VISIBLE) {
                itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.VISIBLE
            }

            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).progress = chat.downloadingPercent ?: 0
        } else {
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.VISIBLE
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.GONE
        }
    }

}
