/*
 * Renders an incoming video message row in the paged chat list. `bind` sizes the preview from the
 * media aspect ratio and shows either the stored preview image or the first frame of a local copy.
 * It then switches the download, progress, play and save controls based on whether a local copy
 * exists and on the message's downloading status. Next it styles the bubble, using trainer data
 * for company messages that carry a staff id and the default receiver look otherwise. The
 * author-name step runs after that styling, so it settles the final author label and time
 * alignment, and all taps are forwarded to the interaction listener.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.provider.MediaStore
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
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.ui.R
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.db.entities.UserChatMessage
import com.dinuscxj.progressbar.CircleProgressBar
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import kotlin.math.roundToInt

/**
 * Holds no per-message state; each `bind` call rewrites every view it touches from the given
 * message.
 */
class ReceivedPagedVideoViewHolder(
    val companyId: String,
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener
) : RecyclerView.ViewHolder(view) {

    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        // A null item hides the whole row; the final step of a later non-null bind makes it
        // visible again.
        if (chat == null) {
            itemView.visibility = View.GONE
            return
        }
        // The date header is shown or hidden on every bind, so a recycled row never keeps a stale
        // header.
        if (shouldShowDate) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).text =
                ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
        } else itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.GONE
        val params = itemView.findViewById<ShapeableImageView>(R.id.ivMessage).layoutParams as ConstraintLayout.LayoutParams
        // Size the preview from the media aspect ratio, capped at 70% of the screen width
        val maxWidth = getScreenWidth() * 0.7
        val maxHeight = maxWidth * multiplier
        // Missing or unparsable aspect falls back to 0.64. Example: screen width 1000 gives
        // maxWidth 700; with multiplier 1 and aspect 1.5, height = 700 / (2 × 2.5) = 140 and width
        // = 140 × 1.5 = 210.
        val height = maxHeight / (2f * (1f + ((chat.media?.aspect?.toFloatOrNull()) ?: 0.64f)))
        val width = height * ((chat.media?.aspect?.toFloatOrNull()) ?: 0.64f)
        // Both dimensions are capped at maxWidth, not maxHeight, before rounding to whole pixels.
        params.height = height.coerceAtMost(maxWidth).roundToInt()
        params.width = width.coerceAtMost(maxWidth).roundToInt()

        itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).text =
            chat.date.getTimeInFormat(timeFormat)

        // Only imageData that is present but empty gets a plain black fill; otherwise the stored
        // preview data is decoded and shown.
        if (chat.media?.imageData?.isEmpty() == true) itemView.findViewById<ShapeableImageView>(
            R.id.ivMessage
        ).loadImage(
            ColorDrawable(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.black
                )
            )
        ) else {
            itemView.findViewById<ShapeableImageView>(R.id.ivMessage).loadImage(
                ImageCompressionUtil.decode(chat.media?.imageData ?: "")
            )
        }
        itemView.findViewById<ShapeableImageView>(R.id.ivMessage).setOnClickListener {
            interactionListener.onAttachmentClicked(chat)
        }
        itemView.findViewById<ShapeableImageView>(R.id.ivMessage).setOnLongClickListener {
            interactionListener.onChatLongPress(chat)
            return@setOnLongClickListener true
        }
        // With no media identifier, the download, play and save views are left as they were.
        chat.media?.identifier?.let {
            // Without a local copy, the play and save buttons are hidden and the download icon or
            // progress is shown instead.
            if (ChatUtils.isVideoLocalCopyAvailable(chat).not()) {
                checkDownloadingStatus(chat)
                Visibility(
                    false,
                    itemView.findViewById<View>(R.id.play),
                    itemView.findViewById<AppCompatImageView>(R.id.saveFile)
                )
            } else {
                // A local copy exists, so its frame replaces the preview image loaded above.
                loadLocalThumbnail(it, chat)

                Visibility(
                    false,
                    itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon),
                    itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress)
                )
                Visibility(true, itemView.findViewById<View>(R.id.play))
                Visibility(false, itemView.findViewById<AppCompatImageView>(R.id.saveFile))
            }
        }
        // Every corner uses largeRadius except the bottom-left one, which uses smallRadius.
        val smallRadius = itemView.resources.getDimension(R.dimen.dimen_0)
        val largeRadius = itemView.resources.getDimension(R.dimen.dimen_10)


        val shapeAppearanceModel = itemView.findViewById<ShapeableImageView>(R.id.ivMessage)
            .shapeAppearanceModel
        val screenCornersModel = shapeAppearanceModel.toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, largeRadius)
            .setTopRightCorner(CornerFamily.ROUNDED, largeRadius)
            .setBottomLeftCorner(CornerFamily.ROUNDED, smallRadius)
            .setBottomRightCorner(CornerFamily.ROUNDED, largeRadius)
            .build()
        itemView.findViewById<ShapeableImageView>(R.id.ivMessage).shapeAppearanceModel =
            screenCornersModel

        // Staff styling needs both a company author and a non-empty staff id; any other message
        // gets the default bubble.
        if (chat.authorId == companyId && !chat.staffId.isNullOrEmpty()) {
            setStaffView(chat, itemView)
        } else {
            resetNonStaffView(itemView)
        }

        // An explicit senderName wins; otherwise a staff message borrows the trainer's author name
        // for its staff id, and any other message gets null.
        val senderName = chat.senderName ?: if (chat.staffId.isNullOrEmpty()) {
            null
        } else {
            TrainerRepository.getTrainer()?.getChatAuthorColor(chat.staffId ?: "")?.second
        }

        Visibility(chat.showImage, itemView.findViewById<CardView>(R.id.holderImage))
        // The avatar view shows if either an image URL or inline image data exists.
        val canShowImagePlaceHolder = !chat.senderImage.isNullOrEmpty() || !chat.senderImageData.isNullOrEmpty()

        Visibility(canShowImagePlaceHolder, itemView.findViewById<AppCompatImageView>(R.id.ivPic))
        // Initials depend only on senderImage, so they stay visible when only senderImageData is
        // present.
        Visibility(
            chat.senderImage.isNullOrEmpty(),
            itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials)
        )
        // senderImage takes precedence, and senderImageData is decoded only when senderImage is
        // null.
        chat.senderImage?.let { image ->
            itemView.findViewById<AppCompatImageView>(R.id.ivPic).loadImage(image)
        } ?: run {
            chat.senderImageData?.let { image ->
                itemView.findViewById<AppCompatImageView>(R.id.ivPic).loadImage(ImageCompressionUtil.decode(image))
            }
        }
        itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials).text = senderName?.firstAndLastInitials()

        // Runs after setStaffView. A name shows the author label and pins the time to the bubble's
        // end; a null name resets the bubble to the default look, undoing any staff tint.
        senderName?.let {
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = it
            applyStaffView(itemView)
        } ?: kotlin.run {
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = ""
            resetNonStaffView(itemView)
        }

        itemView.setOnLongClickListener {
            interactionListener.onChatLongPress(chat)
            return@setOnLongClickListener true
        }

        val saveFile = itemView.findViewById<AppCompatImageView>(R.id.saveFile)
        saveFile.setSafeOnClickListener {
            // The position is read at click time, not at bind time, so it follows later list
            // shifts.
            interactionListener.onSaveClicked(chat, bindingAdapterPosition)
        }
        itemView.visibility = View.VISIBLE
    }

    private fun setStaffView(chat: UserChatMessage, itemView: View) {
        // Without a trainer, or without color data for this staff id, the default look is
        // restored.
        TrainerRepository.getTrainer()?.let { trainer ->
            trainer.getChatAuthorColor(chat.staffId ?: "")?.let { authorColorData ->
                applyStaffView(itemView)
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = authorColorData.second ?: ""
                val firstColor = authorColorData.first
                // An empty color string also falls back to the default bubble, although the author
                // text was already set.
                if (!firstColor.isNullOrEmpty()) {
                    // A null border flag counts as true, so only an explicit false selects the
                    // borderless background.
                    if (authorColorData.third != false) {
                        itemView.findViewById<ConstraintLayout>(R.id.message).background =
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.bg_receiver_text_border
                            )
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.message).background =
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.bg_receiver_text_no_border
                            )
                    }

                    // A color string that cannot be parsed tints the bubble off-white instead of
                    // failing the bind.
                    val staffColor = try {
                        Color.parseColor(firstColor)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ContextCompat.getColor(itemView.context, R.color.off_white)
                    }
                    // The same color tints the bubble and the author name.
                    itemView.findViewById<ConstraintLayout>(R.id.message).backgroundTintList =
                        ColorStateList.valueOf(staffColor)
                    itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor)
                        .setTextColor(staffColor)
                } else {
                    resetNonStaffView(itemView)
                }
            }
        } ?: resetNonStaffView(itemView)
    }

    /**
     * Shows the author label and constrains the time's end to the message bubble's end.
     */
    private fun applyStaffView(itemView: View) {
        Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor))

        val tvMessageTimeSet = ConstraintSet()
        val tvMessageTime = itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime)
        // If the time view's parent is not a ConstraintLayout, the constraint change is skipped.
        val messageContainer = tvMessageTime.parent as? ConstraintLayout

        messageContainer?.let {
            // Cloning first keeps the parent's existing constraints, so only the time's end link
            // changes.
            tvMessageTimeSet.clone(it)
            tvMessageTimeSet.connect(
                R.id.tvMessageTime,
                ConstraintSet.END,
                R.id.message,
                ConstraintSet.END
            )
            tvMessageTimeSet.applyTo(it)
        }
    }

    /**
     * Reverses both setStaffView and applyStaffView: default background, off-white tint, hidden
     * author, and no end constraint on the time.
     */
    private fun resetNonStaffView(itemView: View) {
        itemView.findViewById<ConstraintLayout>(R.id.message).background =
            ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text)
        itemView.findViewById<ConstraintLayout>(R.id.message).backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.off_white))

        Visibility(false, itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor))

        val tvMessageTimeSet = ConstraintSet()
        val tvMessageTime = itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime)
        val messageContainer = tvMessageTime.parent as? ConstraintLayout

        messageContainer?.let {
            tvMessageTimeSet.clone(it)
            tvMessageTimeSet.clear(R.id.tvMessageTime, ConstraintSet.END)
            tvMessageTimeSet.applyTo(it)
        }
    }

    private fun loadLocalThumbnail(identifier: String, chat: UserChatMessage) {
        // The body serves as the file name part when present; otherwise the identifier is used for
        // both arguments.
        val chatVideoLocalPath = ChatUtils.getChatVideoLocalPath(identifier, chat.body ?: identifier)
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(chatVideoLocalPath)
            // Asks for the frame at time zero; a null frame falls through to the platform
            // thumbnail.
            val bitmap = mediaMetadataRetriever.getFrameAtTime(0)
            bitmap?.let {
                itemView.findViewById<ShapeableImageView>(R.id.ivMessage).loadImage(it)
            } ?: run {
                val thumbnail = ThumbnailUtils.createVideoThumbnail(
                    chatVideoLocalPath,
                    MediaStore.Images.Thumbnails.MINI_KIND
                )
                thumbnail?.let {
                    itemView.findViewById<ShapeableImageView>(R.id.ivMessage).loadImage(it)
                }
            }
        }catch (e: Exception){
            val thumbnail = ThumbnailUtils.createVideoThumbnail(
                chatVideoLocalPath,
                MediaStore.Images.Thumbnails.MINI_KIND
            )
            thumbnail?.let {
                itemView.findViewById<ShapeableImageView>(R.id.ivMessage).loadImage(it)
            }
        } finally {
            // Released on every path, including after a caught exception.
            mediaMetadataRetriever.release()
        }
    }

    private fun checkDownloadingStatus(chat: UserChatMessage) {
        // Only called when no local copy exists; any status other than downloading shows the
        // download icon.
        if (chat.downloadingStatus == DownloadingStatus.DOWNLOADING.value) {
            Visibility(false, itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon))
            // Visibility is switched only when the progress bar is not already visible, but
            // progress is updated on every bind, with a null percent shown as 0.
            if (itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress).visibility != View.VISIBLE)
                Visibility(true, itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress))
            itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress)
                .setProgress(chat.downloadingPercent ?: 0)
        } else {
            Visibility(true, itemView.findViewById<AppCompatImageView>(R.id.ivDownloadIcon))
            Visibility(false, itemView.findViewById<CircleProgressBar>(R.id.downloadingProgress))
        }
    }

    private val timeFormat: String = "hh:mm a"
    /**
     * Computed once on first access by the given initializer and reused for every later bind on
     * this holder.
     */
    private val multiplier: Double by lazy(ReceivedVideoHeightMultiplier)
}
