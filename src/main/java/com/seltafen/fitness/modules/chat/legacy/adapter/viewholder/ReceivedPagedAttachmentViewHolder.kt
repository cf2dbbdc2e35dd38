/*
 * Binds one received chat message that carries a file attachment into a row of a paged
 * RecyclerView list, or hides the row while the paged list still holds a null placeholder. bind
 * fills the date header, file icon, name, size and time, then sets the download state, the staff
 * or plain bubble style, and the sender avatar and name. setStaffView, applyStaffView and
 * resetNonStaffView all rewrite the same bubble background, tint, author label and time
 * constraint, so the last one called during a bind decides the final look. Clicks, long presses
 * and save taps are passed to the ChatInteractionListener.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.fitness.modules.chat.legacy.utils.ChatAttachmentType
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.ui.R
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.db.entities.UserChatMessage
import com.dinuscxj.progressbar.CircleProgressBar

/**
 * companyId is compared with each message's authorId to decide whether the message may get
 * per-staff styling; interactionListener receives every click, long press and save tap from this
 * row.
 */
class ReceivedPagedAttachmentViewHolder(
    val companyId: String,
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener
) :
    RecyclerView.ViewHolder(view) {
    /**
     * A 12-hour clock with an AM/PM marker, so a message sent at 14:05 shows as "02:05 PM".
     */
    private val timeFormat = "hh:mm a"

    /**
     * Every view is set on each bind, because a recycled holder still shows the previous message's
     * state; shouldShowDate is decided by the caller.
     */
    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        // if chat is null then hide the view since the viewholder is binding with pagedlist
        //else show the views
        chat?.let { message ->
            if (shouldShowDate) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).text =
                    ChatUtils.getChatDate(message.date, "dd MMM yyyy")
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.GONE
            }
            val params =
                itemView.findViewById<ConstraintLayout>(R.id.messageView).layoutParams as ConstraintLayout.LayoutParams
            // The bubble may grow to at most 80% of the screen width, so on a 1080 px wide screen
            // its maximum is 864 px.
            params.matchConstraintMaxWidth = (getScreenWidth() * 0.80).toInt()


            // A missing identifier is passed as an empty string, which has no dot, so the type is
            // null and the generic icon is used.
            val attachmentType = getExtensionType(message.media?.identifier ?: "")
            val drawable = when (attachmentType) {
                ChatAttachmentType.DOC, ChatAttachmentType.DOCX -> R.drawable.ic_attachment_doc

                ChatAttachmentType.PPTX, ChatAttachmentType.PPT -> R.drawable.ic_attachment_ppt

                ChatAttachmentType.XLSX, ChatAttachmentType.XLS -> R.drawable.ic_attachment_xls

                ChatAttachmentType.PDF -> R.drawable.ic_attachment_pdf

                else -> R.drawable.ic_attachment_other
            }

            itemView.findViewById<AppCompatImageView>(R.id.ivAttachmentType).setImageResource(drawable)

            // The message body is preferred as the shown file name; the media identifier is the
            // fallback.
            itemView.findViewById<AppCompatTextView>(R.id.fileName).text = message.body ?: message.media?.identifier

            // When media or its size is missing, -1 is passed to the formatter.
            itemView.findViewById<AppCompatTextView>(R.id.fileSize).text = FileUtils.humanReadableByteCountSI(
                message.media?.size ?: -1
            )

            itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).text =
                getTimeInFormat(chat.date, timeFormat)

            itemView.findViewById<ConstraintLayout>(R.id.messageView).setOnClickListener {
                interactionListener.onAttachmentClicked(message)
            }

            // Returning true consumes the long press, so the click listener above does not also
            // fire.
            itemView.findViewById<ConstraintLayout>(R.id.messageView).setOnLongClickListener {
                interactionListener.onChatLongPress(message)
                true
            }

            // Only messages with media and an identifier change the download views; the save
            // button is hidden in both branches.
            if (message.media != null && message.media?.identifier != null) {
                // With a local copy there is nothing to download, so the icon and progress are
                // hidden and the name may wrap over several lines.
                if (ChatUtils.isAttachmentLocalCopyAvailable(message)) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.GONE
                    itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.GONE
                    itemView.findViewById<AppCompatTextView>(R.id.fileName).isSingleLine = false
                    Visibility(false, itemView.findViewById(R.id.saveFile))
                } else {
                    checkDownloadingStatus(message)
                    Visibility(false, itemView.findViewById(R.id.saveFile))
                }
            }

            // Staff styling is tried only for messages authored under companyId that also carry a
            // staffId; every other message gets the plain received bubble.
            if (message.authorId == companyId) {
                if (message.staffId.isNullOrEmpty()) resetNonStaffView(itemView) else setStaffView(
                    message,
                    itemView
                )
            } else {
                resetNonStaffView(itemView)
            }

            // An explicit senderName wins; otherwise the name comes from the second value of the
            // trainer's colour entry for the staffId, and it stays null when there is no staffId.
            val senderName = if (message.senderName == null) {
                if (message.staffId.isNullOrEmpty()) {
                    null
                } else {
                    TrainerRepository.getTrainer()?.getChatAuthorColor(message.staffId ?: "")?.second
                }
            } else {
                message.senderName
            }
            // The avatar is shown only when a sender image URL or encoded image data exists; the
            // initials placeholder is visible whenever the URL is empty, even when image data is
            // present.
            Visibility(message.showImage, itemView.findViewById(R.id.holderImage))
            val hasImage =
                !message.senderImage.isNullOrEmpty() || !message.senderImageData.isNullOrEmpty()
            Visibility(hasImage, itemView.findViewById(R.id.ivPic))
            Visibility(
                message.senderImage.isNullOrEmpty(),
                itemView.findViewById(R.id.placeholderInitials)
            )
            // The image URL takes precedence; senderImageData is decoded into a bitmap only when
            // the URL is null.
            message.senderImage?.let {
                itemView.findViewById<AppCompatImageView>(R.id.ivPic).loadImage(it)
            } ?: message.senderImageData?.let {
                val bitmap = ImageCompressionUtil.decode(it)
                itemView.findViewById<AppCompatImageView>(R.id.ivPic).loadImage(bitmap)
            }
            itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials).text =
                senderName?.firstAndLastInitials()

            // This runs after the staff styling above, so a null name resets the bubble to the
            // plain look and undoes any staff colour set earlier in this bind.
            if (senderName != null) {
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = senderName
                applyStaffView(itemView)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = ""
                resetNonStaffView(itemView)
            }
            itemView.setOnLongClickListener {
                interactionListener.onChatLongPress(message)
                true
            }

            // The adapter position is read when the tap happens, not when the row is bound, so it
            // stays current after items shift.
            itemView.findViewById<AppCompatImageView>(R.id.saveFile).setSafeOnClickListener {
                interactionListener.onSaveClicked(
                    message,
                    bindingAdapterPosition
                )
            }
            itemView.visibility = View.VISIBLE
        } ?: run {
            // A null item is a paged-list placeholder that has not loaded yet, so the row is
            // hidden until real data is bound.
            itemView.visibility = View.GONE
        }
    }

    /**
     * The trainer's colour entry is read as a triple: a colour string, a display name and a border
     * flag.
     */
    private fun setStaffView(chat: UserChatMessage, itemView: View) {
        // If the trainer or its colour entry for this staff member is missing, the plain received
        // look is restored.
        TrainerRepository.getTrainer()?.getChatAuthorColor(chat.staffId ?: "")?.let {
            // The author label is shown before the colour check, and an empty colour string hides
            // it again through resetNonStaffView.
            applyStaffView(itemView)
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = it.second ?: ""
            if (it.first.isNullOrEmpty()) {
                resetNonStaffView(itemView)
            } else {
                // Both a null flag and true give the bordered background; only an explicit false
                // gives the one without a border.
                if (it.third != false) {
                    itemView.findViewById<ConstraintLayout>(R.id.messageView).background =
                        ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text_border)
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.messageView).background =
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.bg_receiver_text_no_border
                        )
                }
                // Color.parseColor throws on strings it cannot read, such as "blue-ish", so those
                // fall back to the off_white tint.
                val intColor =
                    try {
                        Color.parseColor(it.first)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ContextCompat.getColor(itemView.context, R.color.off_white)
                    }
                itemView.findViewById<ConstraintLayout>(R.id.messageView).backgroundTintList =
                    ColorStateList.valueOf(intColor)
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor)
                    .setTextColor(intColor)
            }
        } ?: resetNonStaffView(itemView)
    }

    /**
     * Cloning the parent's current constraints keeps all other constraints and adds only the
     * time's END link to the bubble's END.
     */
    private fun applyStaffView(itemView: View) {
        Visibility(true, itemView.findViewById(R.id.tvMessageAuthor))
        val constraintSet = ConstraintSet()
        val constraintLayout = itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime)
            .parent as? ConstraintLayout
        if (constraintLayout != null) {
            constraintSet.clone(constraintLayout)
            constraintSet.connect(
                R.id.tvMessageTime,
                ConstraintSet.END,
                R.id.messageView,
                ConstraintSet.END
            )
            constraintSet.applyTo(constraintLayout)
        }
    }

    /**
     * Restores every property that setStaffView or applyStaffView may have changed, so recycled
     * rows do not keep a staff colour, a visible author label or a pinned time.
     */
    private fun resetNonStaffView(itemView: View) {
        itemView.findViewById<ConstraintLayout>(R.id.messageView).background =
            ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text)
        itemView.findViewById<ConstraintLayout>(R.id.messageView).backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.off_white))
        Visibility(false, itemView.findViewById(R.id.tvMessageAuthor))
        itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).setTextColor(
            ContextCompat.getColor(itemView.context, R.color.steel)
        )
        val constraintSet = ConstraintSet()
        val constraintLayout = itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime)
            .parent as? ConstraintLayout
        if (constraintLayout != null) {
            constraintSet.clone(constraintLayout)
            // Clearing END undoes the link added in applyStaffView; the time keeps its other
            // constraints.
            constraintSet.clear(R.id.tvMessageTime, ConstraintSet.END)
            constraintSet.applyTo(constraintLayout)
        }
    }

    private fun checkDownloadingStatus(chat: UserChatMessage) {
        // Download progress is known only while the stored status equals DOWNLOADING's value;
        // every other status shows the download icon instead.
        if (chat.downloadingStatus == DownloadingStatus.DOWNLOADING.value) {
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.GONE
            if (itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility != View.VISIBLE) {
                itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility =
                    View.VISIBLE
            }
            // A missing percentage is shown as 0.
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).progress =
                chat.downloadingPercent ?: 0
            // While not stored locally, the name stays on a single line and is shortened in the
            // middle, so both the start and the extension stay visible.
            itemView.findViewById<AppCompatTextView>(R.id.fileName).isSingleLine = true
            itemView.findViewById<AppCompatTextView>(R.id.fileName).ellipsize =
                TextUtils.TruncateAt.MIDDLE
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.fileName).isSingleLine = true
            itemView.findViewById<AppCompatTextView>(R.id.fileName).ellipsize =
                TextUtils.TruncateAt.MIDDLE
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.VISIBLE
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.GONE
        }
    }


    /**
     * Takes everything from the first dot onward, removes the dots and matches the rest
     * case-insensitively against each type's extension: "Notes.DOCX" gives ".DOCX", then "DOCX",
     * which matches docx; a name that matches no type gives null.
     */
    private fun getExtensionType(fileName: String): ChatAttachmentType? {
        val dotIndex = fileName.indexOf(".")
        // no extension in the name
        if (dotIndex < 0) return null
        val extension = fileName.substring(dotIndex, fileName.length)
        return ChatAttachmentType.values().find {
            it.extension.equals(
                extension.replace(
                    ".",
                    ""
                ), true
            )
        }
    }
}
