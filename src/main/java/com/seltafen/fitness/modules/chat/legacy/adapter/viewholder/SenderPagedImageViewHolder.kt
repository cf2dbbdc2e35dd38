/*
 * Binds one outgoing image message in the paged chat list: a null message hides the row, otherwise
 * bind sets the optional date header, sizes the image from the media aspect ratio, picks an image
 * source by upload state, sets the time and click handler, and rounds the corners. When media is
 * completed, the image is loaded through loadImage from the local path together with the full-view
 * storage reference. That load's listener then hands any remaining local copy to Glide again, with
 * the non-full-view reference, and deletes the copy. Pending uploads show the local file or the
 * decoded inline data, with a progress spinner limited to the first minute.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.annotation.SuppressLint
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.glide.* // GlideApp is made by Glide's annotation processor (kapt)
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.ui.R
import com.seltafen.repository.db.entities.UserChatMessage
import com.google.android.material.shape.CornerFamily
import kotlinx.android.synthetic.main.item_chat_sender_image.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Date
import kotlin.math.roundToInt

class SenderPagedImageViewHolder(
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener,
) :
    RecyclerView.ViewHolder(view) {
    private val timeFormat = "hh:mm a"

    /**
     * Ratio of the maximum image height to the maximum width, 10/3 ≈ 3.33, the same on every bind.
     */
    private val multiplier by lazy {
        10 / 3.0
    }

    @SuppressLint("SetTextI18n")
    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        itemView.apply {
            if (chat != null) {
                if (shouldShowDate) {
                    tv_message_date.visibility = View.VISIBLE
                    tv_message_date.text = ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
                } else {
                    tv_message_date.visibility = View.GONE
                }
                val layoutParams = ivMessage.layoutParams as ConstraintLayout.LayoutParams

                val maxWidth = getScreenWidth() * 0.70
                val maxHeight = maxWidth * multiplier

                // Media without an aspect ratio falls back to 0.64, read as width over height
                // since width = height * aspect below.
                val aspect = chat.media?.aspect?.toFloat() ?: 0.64f

                // Worked example on a 1000 px screen: maxWidth 700 and maxHeight ≈ 2333; aspect
                // 0.64 gives height ≈ 2333 / 3.28 ≈ 711 and width ≈ 455, while aspect 1.0 gives
                // 583 by 583.
                val height = maxHeight / (2f * (1f + aspect))
                val width = height * aspect

                // Height is capped at maxWidth, so the 1000 px example ends as 700 high by 455
                // wide.
                layoutParams.height = maxWidth.coerceAtMost(height).roundToInt()
                layoutParams.width = width.coerceAtMost(maxWidth).roundToInt()

                var imageName = ""

                if (chat.media?.completed == true) {
                    chat.media?.let { media ->
                        val storageRef = ChatUtils.getDownloadStorageRef(
                            fileName = media.identifier ?: "",
                            isFullView = true,
                            fileType = UploadFileSource.CHAT,
                            basePath = media.baseUrl ?: ""
                        )

                        // Clears the drawable left by a recycled row so the previous message's
                        // image does not show while the new one loads.
                        ivMessage.setImageDrawable(null)

                        // Receiving image, need to download it to local storage
                        val localFilePath = ChatUtils.getChatImagePath(media.identifier ?: "")
                        ivMessage.loadImage(LocalStorageFile(localFilePath, storageRef), media.imageData ?: imageName, listener = {
                            val file = File(localFilePath)
                            if (file.exists()) {
                                val storageRef = ChatUtils.getDownloadStorageRef(
                                    fileName = media.identifier ?: "",
                                    isFullView = false,
                                    fileType = UploadFileSource.CHAT,
                                    basePath = media.baseUrl ?: ""
                                )
                                // The second Glide request is submitted off the main thread on
                                // Dispatchers.Default, and the local file is deleted right after
                                // submitting.
                                CoroutineScope(Dispatchers.Default).launch {
                                    GlideApp.with(ivMessage).load(LocalStorageFile(localFilePath, storageRef))
                                        .submit()
                                    file.delete()
                                }
                            }
                        })

                        // Completed media hides both the upload spinner and the pending status
                        // icon.
                        uploadingProgress.visibility = View.GONE

                        ivMessageStatus.visibility = View.GONE

                    }
                } else {
                    // Sending image, upload not yet completed

                    val localFilePath = ChatUtils.getChatImagePath(chat.media?.identifier ?: "")
                    // A pending upload prefers the local file; without it, the inline imageData is
                    // decoded, or an empty string when that is absent.
                    if (File(localFilePath).exists()) {
                        ivMessage.loadImage(localFilePath)
                    } else {
                        ivMessage.loadImage(ImageCompressionUtil.decode(chat.media?.imageData ?: imageName))
                    }

                    // The spinner shows only for 60000 ms after the message date, so a message
                    // dated 30 s ago shows it and one dated 90 s ago does not; it changes only on
                    // the next bind.
                    if (chat.date.time + 1 * 60 * 1000 > Date().time) {
                        uploadingProgress.visibility = View.VISIBLE
                    } else {
                        uploadingProgress.visibility = View.GONE
                    }

                    ivMessageStatus.visibility = View.VISIBLE
                }

                tvMessageTime.text = getTimeInFormat(chat.date, timeFormat)

                ivMessage.setOnClickListener { interactionListener.onImageClicked(chat) }

                val smallRadius = resources.getDimension(R.dimen.dimen_0)
                val largeRadius = resources.getDimension(R.dimen.dimen_10)


                // The bottom-right corner gets the small radius and the other three get the large
                // one.
                val shapeAppearanceModel = ivMessage.shapeAppearanceModel.toBuilder()
                    .setTopRightCorner(CornerFamily.ROUNDED, largeRadius)
                    .setTopLeftCorner(CornerFamily.ROUNDED, largeRadius)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, largeRadius)
                    .setBottomRightCorner(CornerFamily.ROUNDED, smallRadius)
                    .build();

                ivMessage.shapeAppearanceModel = shapeAppearanceModel

                // Setting VISIBLE here undoes the GONE from a null bind when a recycled row is
                // reused.
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    fun updateSeen(shouldShow: Boolean) {
        itemView.layout_seen.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
}
