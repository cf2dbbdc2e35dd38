/*
 * Renders one outgoing file-attachment message in the paged chat list. bind drives the row: it
 * toggles the date header, caps the bubble width, then takes either the completed-media path
 * (checkFileStatus, which falls back to checkDownloadingStatus when no local copy exists) or the
 * upload path (checkUploadingStatus), before filling the icon, name, size, time and send status.
 * The helpers all read and write the same itemView children, so the indicator visibilities left on
 * screen are whatever the last branch set. updateSeen is called separately from bind and controls
 * only the seen marker.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.fitness.modules.chat.legacy.utils.ChatAttachmentType
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.repository.db.entities.UserChatMessage
import com.dinuscxj.progressbar.CircleProgressBar

// View lookups for the sender attachment row
private val View.tv_message_date: AppCompatTextView get() = findViewById(R.id.tv_message_date)
/**
 * Each getter calls findViewById on every access, so repeated uses inside bind repeat the lookup;
 * nothing is cached.
 */
private val View.messageView: ConstraintLayout get() = findViewById(R.id.messageView)
private val View.saveFile: AppCompatImageView get() = findViewById(R.id.saveFile)
private val View.ivAttachmentType: AppCompatImageView get() = findViewById(R.id.ivAttachmentType)
private val View.fileName: AppCompatTextView get() = findViewById(R.id.fileName)
private val View.fileSize: AppCompatTextView get() = findViewById(R.id.fileSize)
private val View.tvMessageTime: AppCompatTextView get() = findViewById(R.id.tvMessageTime)
private val View.ivMessageStatus: AppCompatImageView get() = findViewById(R.id.ivMessageStatus)
private val View.ivDownloadIcon: AppCompatImageView get() = findViewById(R.id.ivDownloadIcon)
private val View.ivUploadIcon: AppCompatImageView get() = findViewById(R.id.ivUploadIcon)
private val View.downloadingProgress: CircleProgressBar get() = findViewById(R.id.downloadingProgress)
private val View.uploadingProgress: ProgressBar get() = findViewById(R.id.uploadingProgress)
private val View.layout_seen: LinearLayout get() = findViewById(R.id.layout_seen)

class SenderPagedAttachmentViewHolder(
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener
) :
    RecyclerView.ViewHolder(view) {

    // Passed to getTimeInFormat as a 12-hour pattern with an AM/PM marker, such as 03:07 PM.
    private val timeFormat = "hh:mm a"

    // A null chat hides the whole row instead of leaving recycled content visible; a non-null chat
    // makes the row visible again at the end.
    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        chat?.let { it ->
            if (shouldShowDate) {
                itemView.tv_message_date.visibility = View.VISIBLE
                itemView.tv_message_date.text = ChatUtils.getChatDate(it.date, "dd MMM yyyy")
            } else {
                itemView.tv_message_date.visibility = View.GONE
            }
            val params = itemView.messageView.layoutParams as ConstraintLayout.LayoutParams
            // Caps the bubble at 80% of the screen width, so a 1080 px wide screen allows at most
            // 864 px.
            params.matchConstraintMaxWidth = (getScreenWidth() * 0.8).toInt()

            // Only media marked completed takes the local-copy or download path; null media or
            // unfinished media is treated as an upload. The save button is hidden on both paths.
            if (it.media?.completed == true) {
                checkFileStatus(it)
            } else {
                checkUploadingStatus(it)
                Visibility(false, itemView.saveFile)
            }

            // A missing identifier becomes an empty string, which has no dot, so getExtensionType
            // returns null and the generic icon is used.
            val fileType =
                getExtensionType(it.media?.identifier ?: "")
            val icDocument = when (fileType) {
                ChatAttachmentType.PDF -> R.drawable.ic_attachment_pdf
                ChatAttachmentType.XLSX, ChatAttachmentType.XLS -> R.drawable.ic_attachment_xls
                ChatAttachmentType.PPTX, ChatAttachmentType.PPT -> R.drawable.ic_attachment_ppt
                ChatAttachmentType.DOC, ChatAttachmentType.DOCX -> R.drawable.ic_attachment_doc
                else -> R.drawable.ic_attachment_other
            }
            itemView.ivAttachmentType.setImageResource(icDocument)

            // The message body is preferred as the displayed name, and the media identifier is
            // used only when the body is null.
            itemView.fileName.text = it.body ?: it.media?.identifier
            // A missing size is passed to the formatter as -1.
            itemView.fileSize.text =
                FileUtils.humanReadableByteCountSI(it.media?.size ?: -1L)
            itemView.tvMessageTime.text = getTimeInFormat(it.date, timeFormat)
            if (it.isSent) {
                itemView.ivMessageStatus.visibility = View.GONE
            } else {
                itemView.ivMessageStatus.visibility = View.VISIBLE
            }

            // Both listeners capture the chat from this bind, and a later bind replaces them.
            itemView.messageView.setOnClickListener {
                interactionListener.onAttachmentClicked(chat)
            }
            itemView.saveFile.setSafeOnClickListener {
                // adapterPosition is read when the click happens, not when the row is bound.
                interactionListener.onSaveClicked(chat, adapterPosition)
            }
            itemView.visibility = View.VISIBLE
        } ?: run {
            itemView.visibility = View.GONE
        }
    }

    // Splits at the first dot, so report.final.pdf gives finalpdf once the dots are removed, which
    // matches no extension and yields null. Matching ignores case, so scan.PDF resolves to PDF.
    private fun getExtensionType(fileName: String): ChatAttachmentType? {
        val dotIndex = fileName.indexOf(".")
        if (dotIndex < 0) return null
        val extension = fileName.substring(
            dotIndex,
            fileName.length
        )
        return ChatAttachmentType.values().find { it.extension.equals(extension.replace(".", ""), true) }
    }

    private fun checkFileStatus(it: UserChatMessage) {
        // With a local copy, all transfer indicators are hidden and the name may wrap onto several
        // lines.
        if (ChatUtils.isAttachmentLocalCopyAvailable(it)) {
            itemView.ivDownloadIcon.visibility = View.GONE
            itemView.ivUploadIcon.visibility = View.GONE
            itemView.downloadingProgress.visibility = View.GONE
            itemView.uploadingProgress.visibility = View.GONE
            itemView.fileName.isSingleLine = false
            Visibility(false, itemView.saveFile)
        } else {
            checkDownloadingStatus(it)
            Visibility(false, itemView.saveFile)
        }
    }

    private fun checkDownloadingStatus(chat: UserChatMessage) {
        // The stored status is a raw value, so it is compared with the enum's value.
        if (chat.downloadingStatus == DownloadingStatus.DOWNLOADING.value) {
            itemView.ivDownloadIcon.visibility = View.GONE
            itemView.ivUploadIcon.visibility = View.GONE
            itemView.uploadingProgress.visibility = View.GONE
            if (itemView.downloadingProgress.visibility != View.VISIBLE) itemView.downloadingProgress.visibility =
                View.VISIBLE
            // A null percent shows as 0.
            itemView.downloadingProgress.progress = chat.downloadingPercent ?: 0
            itemView.fileName.isSingleLine = true
            itemView.fileName.ellipsize = TextUtils.TruncateAt.MIDDLE
        } else {
            // Any status other than DOWNLOADING shows only the download icon, with the name kept
            // to one line and ellipsized in the middle.
            itemView.fileName.isSingleLine = true
            itemView.fileName.ellipsize = TextUtils.TruncateAt.MIDDLE
            itemView.ivUploadIcon.visibility = View.GONE
            itemView.downloadingProgress.visibility = View.GONE
            itemView.uploadingProgress.visibility = View.GONE
            itemView.ivDownloadIcon.visibility = View.VISIBLE
        }
    }

    // The name is kept to one line and ellipsized in the middle before the status is checked, so
    // this holds whichever status applies.
    private fun checkUploadingStatus(chat: UserChatMessage) {
        itemView.fileName.isSingleLine = true
        itemView.fileName.ellipsize = TextUtils.TruncateAt.MIDDLE
        if (chat.downloadingStatus == DownloadingStatus.UPLOADING.value) {
            Visibility(false, itemView.ivDownloadIcon, itemView.ivUploadIcon)
            // At or below 5 percent, including a null percent, the indeterminate bar is shown;
            // above that, the circular bar shows the percent. For example, 5 shows the bar, while
            // 6 shows the circle at 6.
            if ((chat.downloadingPercent ?: 0) <= 5) {
                Visibility(false, itemView.downloadingProgress)
                Visibility(true, itemView.uploadingProgress)
            } else {
                Visibility(false, itemView.uploadingProgress)
                if (itemView.downloadingProgress.visibility != View.VISIBLE) itemView.downloadingProgress.visibility =
                    View.VISIBLE
                itemView.downloadingProgress.progress = chat.downloadingPercent ?: 0
            }
        } else if (chat.downloadingStatus == DownloadingStatus.UPLOADING_FAILED.value) {
            Visibility(false, itemView.downloadingProgress, itemView.uploadingProgress, itemView.ivDownloadIcon)
            Visibility(true, itemView.ivUploadIcon)
        }

    }

    // bind never touches the seen marker, so the caller must set it for each row.
    fun updateSeen(shouldShow: Boolean) {
        itemView.layout_seen.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
}
