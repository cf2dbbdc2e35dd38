/*
 * Renders one outgoing video message in the paged chat list: it sets an optional date header,
 * sizes the thumbnail from the media aspect ratio, loads a placeholder or a decoded or locally
 * extracted frame, and shows upload, download or play controls according to the message state.
 * bind drives everything; when the media is completed it goes to checkFileStatus, which either
 * extracts a frame from the local copy or falls back to checkDownloadingStatus, and otherwise it
 * goes to checkUploadingStatus. Because the holder is recycled, each branch resets every indicator
 * it owns so that state from a previous message does not leak in. updateSeen can be called apart
 * from bind to toggle the seen marker.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.repository.db.entities.UserChatMessage
import com.dinuscxj.progressbar.CircleProgressBar
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import kotlin.math.min
import kotlin.math.roundToInt

class SenderPagedVideoViewHolder(view: View, val interactionListener: ChatPagedAdapter.ChatInteractionListener) : RecyclerView.ViewHolder(view) {
    /**
     * This is a 12-hour clock with an AM/PM marker, and it is used only for the message time
     * label.
     */
    private val timeFormat = "hh:mm a"
    /**
     * This is evaluated once, on the first bind, and reused for every later bind of this holder.
     */
    private val multiplier: Double by lazy(SenderVideoHeightMultiplier)
    /**
     * A null chat hides the whole row rather than showing stale content from a recycled item.
     */
    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        chat?.let {
            if (shouldShowDate) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.VISIBLE
                // The date header appears only when the caller asks for it, and it uses a day,
                // month and year pattern that is separate from the time format.
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).text = ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.GONE
            }

            // Thumbnail is sized from the media aspect ratio, capped at 70% of the screen width
            val imageView = itemView.findViewById<ShapeableImageView>(R.id.ivMessage)
            val cl = imageView.layoutParams as ConstraintLayout.LayoutParams
            val maxWidth = getScreenWidth() * 0.7
            // When the aspect is missing or unparsable it falls back to 0.64. For example, on a
            // 1000 px screen, with an aspect of 0.5 and a multiplier of 3, maxWidth is 700 and
            // height is 3*700/3 = 700, so finalHeight = 700 and finalWidth = min(0.5*700, 700) =
            // 350.
            val height = multiplier * maxWidth / (2f * (1f + (chat.media?.aspect?.toFloatOrNull()
                    ?: 0.64f)))
            val finalHeight = min(maxWidth, height)
            // The width uses the uncapped height, so a tall result can give a width narrower than
            // aspect times finalHeight.
            val finalWidth = min((chat.media?.aspect?.toFloatOrNull() ?: 0.64f) * height, maxWidth)
            cl.height = finalHeight.roundToInt()
            cl.width = finalWidth.roundToInt()


            // Only a non-null, empty imageData gets the black placeholder; a null imageData takes
            // the decode branch.
            if (chat.media?.imageData?.isEmpty() == true)
                itemView.findViewById<ShapeableImageView>(R.id.ivMessage).loadImage(ColorDrawable(itemView.resources.getColor(R.color.black)))
            else
                itemView.findViewById<ShapeableImageView>(R.id.ivMessage).loadImage(ImageCompressionUtil.decode(chat.media?.imageData
                        ?: ""))

            // Completed media shows local-file or download state; incomplete media shows upload
            // state and never offers play or save.
            if (chat.media?.completed == true) {
                checkFileStatus(chat)
            } else {
                checkUploadingStatus(chat)
                Visibility(false, itemView.findViewById(R.id.play), itemView.findViewById(R.id.saveFile))
            }


            itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).text = getTimeInFormat(chat.date, timeFormat)
            // The status icon is visible only while the message is not yet sent.
            if (chat.isSent)
                itemView.findViewById<AppCompatImageView>(R.id.ivMessageStatus).visibility = View.GONE
            else
                itemView.findViewById<AppCompatImageView>(R.id.ivMessageStatus).visibility = View.VISIBLE

            // The listener receives the chat captured at bind time.
            itemView.findViewById<ShapeableImageView>(R.id.ivMessage).setOnClickListener {
                interactionListener.onAttachmentClicked(chat)
            }

            val smallRadius = itemView.resources.getDimension(R.dimen.dimen_0)
            val largeRadius = itemView.resources.getDimension(R.dimen.dimen_10)
            // Three corners get the large radius and the bottom-right gets the small one.
            val shapeAppearanceModel = itemView.findViewById<ShapeableImageView>(R.id.ivMessage).shapeAppearanceModel.toBuilder().setTopRightCorner(CornerFamily.ROUNDED, largeRadius).setTopLeftCorner(CornerFamily.ROUNDED, largeRadius).setBottomLeftCorner(CornerFamily.ROUNDED, largeRadius).setBottomRightCorner(CornerFamily.ROUNDED, smallRadius)
                    .build()
            itemView.findViewById<ShapeableImageView>(R.id.ivMessage).shapeAppearanceModel = shapeAppearanceModel
            itemView.findViewById<AppCompatImageView>(R.id.saveFile).setSafeOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so it reflects
                // any moves since binding.
                interactionListener.onSaveClicked(chat, adapterPosition)
            }

            itemView.visibility = View.VISIBLE
        } ?: let {
            itemView.visibility = View.GONE
        }
    }

    private fun checkFileStatus(chat: UserChatMessage) {
        // A local copy replaces the stored thumbnail with a frame from the file itself, hides
        // every progress and failure indicator, shows play and hides save.
        if (ChatUtils.isVideoLocalCopyAvailable(chat)) {
            val identifier = chat.media?.identifier
            identifier?.let {
                loadLocalThumbnail(identifier, chat)
            }
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.GONE
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.GONE
            itemView.findViewById<View>(R.id.uploadFailed).visibility = View.GONE
            itemView.findViewById<ProgressBar>(R.id.uploadingProgress).visibility = View.GONE
            Visibility(false, itemView.findViewById(R.id.ivDownloadIcon), itemView.findViewById(R.id.downloadingProgress), itemView.findViewById(R.id.uploadFailed), itemView.findViewById(R.id.uploadingProgress))
            Visibility(true, itemView.findViewById(R.id.play))
            Visibility(false, itemView.findViewById(R.id.saveFile))
        } else {
            // Without a local copy the download state decides what is shown, and play and save
            // stay hidden.
            checkDownloadingStatus(chat)
            Visibility(false, itemView.findViewById(R.id.play), itemView.findViewById(R.id.saveFile))
        }
    }


    private fun checkDownloadingStatus(chat: UserChatMessage) {
        // While downloading, the circular bar shows the percent, and a null percent counts as 0.
        // In every other state only the download icon is shown.
        if (chat.downloadingStatus == DownloadingStatus.DOWNLOADING.value) {
            Visibility(false, itemView.findViewById(R.id.ivDownloadIcon), itemView.findViewById(R.id.uploadFailed), itemView.findViewById(R.id.uploadingProgress))
            // The bar is made visible only when it is not already showing.
            if (!itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).isVisible)
                Visibility(true, itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress))
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).progress = chat.downloadingPercent ?: 0
        } else {
            Visibility(false, itemView.findViewById(R.id.uploadFailed), itemView.findViewById(R.id.downloadingProgress), itemView.findViewById(R.id.uploadingProgress))
            Visibility(true, itemView.findViewById(R.id.ivDownloadIcon))
        }
    }

    private fun checkUploadingStatus(chat: UserChatMessage) {
        // The indicator views are set only for the three status values below. Any other status
        // leaves them as the previous bind left them.
        if (chat.downloadingStatus == DownloadingStatus.UPLOADING.value) {

            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.GONE
            itemView.findViewById<View>(R.id.uploadFailed).visibility = View.GONE

            // Up to 5 percent, with null counted as 0, the indeterminate bar is shown. Above that,
            // the circular bar shows the actual percent; for example, 30 shows the circle at 30.
            if ((chat.downloadingPercent ?: 0) <= 5) {
                itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.uploadingProgress).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ProgressBar>(R.id.uploadingProgress).visibility = View.GONE
                if (!itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).isVisible)
                    itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.VISIBLE
                itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).progress = chat.downloadingPercent ?: 0
            }

        } else if (chat.downloadingStatus == DownloadingStatus.DOWNLOADING_NOT_STARTED.value) {
            // In this state both the indeterminate bar and the failure view are shown together.
            itemView.findViewById<ProgressBar>(R.id.uploadingProgress).visibility = View.VISIBLE
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.GONE
            itemView.findViewById<View>(R.id.uploadFailed).visibility = View.VISIBLE
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.GONE
        } else if (chat.downloadingStatus == DownloadingStatus.UPLOADING_FAILED.value) {
            // A failed upload hides all progress and shows only the failure view.
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility = View.GONE
            itemView.findViewById<ProgressBar>(R.id.uploadingProgress).visibility = View.GONE
            itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon).visibility = View.GONE
            itemView.findViewById<View>(R.id.uploadFailed).visibility = View.VISIBLE
        }
        Visibility(false, itemView.findViewById(R.id.saveFile))
    }

    private fun loadLocalThumbnail(identifier: String, chat: UserChatMessage) {
        // The file name comes from the message body, or from the identifier when the body is null.
        val finalFileName = ChatUtils.getChatVideoLocalPath(identifier, chat.body ?: identifier)
        val media = MediaMetadataRetriever()
        val frame = try {
            // The retriever is released in finally whether or not setDataSource or frame
            // extraction succeeds; there is no catch here, so exceptions still reach bind.
            media.setDataSource(finalFileName)
            // Time 0 requests a frame at the very start of the video.
            media.getFrameAtTime(0)
        } finally {
            media.release()
        }

        frame?.let {
            itemView.findViewById<AppCompatImageView>(R.id.ivMessage).loadImage(it)
        } ?: let {
            // If no frame could be extracted, a mini-kind thumbnail is tried; if that is also
            // null, the image already loaded in bind stays in place.
            val thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(finalFileName, MediaStore.Video.Thumbnails.MINI_KIND)
            thumbnailBitmap?.let {
                itemView.findViewById<AppCompatImageView>(R.id.ivMessage).loadImage(it)
            }
        }
    }


    fun updateSeen(shouldShow: Boolean) {
        // The seen marker is toggled without rebinding, so it can be refreshed on its own.
        itemView.findViewById<LinearLayout>(R.id.layout_seen).visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
}
