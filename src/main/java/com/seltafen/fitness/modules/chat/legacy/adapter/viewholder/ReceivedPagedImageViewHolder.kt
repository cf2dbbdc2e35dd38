/*
 * Binds one received image message into a recycled chat row. It sizes the image view from the
 * media's aspect ratio. It loads the finished image through Glide, with the decoded inline preview
 * as a thumbnail, or shows only that preview while the media is incomplete. It wires click,
 * long-press and retry callbacks to the listener, then styles the bubble and author label from
 * TrainerRepository data or with defaults. applyStaffView and resetNonStaffView both rewrite the
 * time label's end constraint, so whichever runs last in bind decides that layout; a null message
 * hides the row.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.glide.* // GlideApp is made by Glide's annotation processor (kapt)
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.ui.R
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.db.entities.UserChatMessage
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import kotlin.math.roundToInt

// Child views of the item layout, looked up on each access
private val View.tv_message_date: AppCompatTextView get() = findViewById(R.id.tv_message_date)
private val View.ivMessage: ShapeableImageView get() = findViewById(R.id.ivMessage)
private val View.uploadingProgress: ProgressBar get() = findViewById(R.id.uploadingProgress)
private val View.tvMessageTime: AppCompatTextView get() = findViewById(R.id.tvMessageTime)
private val View.holderImage: CardView get() = findViewById(R.id.holderImage)
private val View.ivPic: AppCompatImageView get() = findViewById(R.id.ivPic)
private val View.placeholderInitials: AppCompatTextView get() = findViewById(R.id.placeholderInitials)
private val View.tvMessageAuthor: AppCompatTextView get() = findViewById(R.id.tvMessageAuthor)
/**
 * Bubble background behind the message: its drawable and tint carry the staff color, and
 * tvMessageTime's end constraint is attached to or detached from it.
 */
private val View.fakeView: ConstraintLayout get() = findViewById(R.id.fakeView)

/**
 * companyId is compared with each message's authorId to decide whether staff styling may apply;
 * all user actions are forwarded to interactionListener.
 */
class ReceivedPagedImageViewHolder(
    val companyId: String,
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener
) :
    RecyclerView.ViewHolder(view) {
    // Works out to about 3.333. In the sizing below it makes the height maxWidth * 5 / (3 * (1 +
    // aspect)) before clamping.
    private val multiplier by lazy { 10 / 3.0 }

    fun bind(chat: UserChatMessage?,shouldShowDate:Boolean) {
        chat?.let {
            itemView.apply {
                if(shouldShowDate){
                    tv_message_date.visibility = View.VISIBLE
                    tv_message_date.text =
                    ChatUtils.getChatDate(chat.date, "dd MMM yyyy")

                }else{
                    tv_message_date.visibility = View.GONE
                }
                // Image is bounded by 70% of the screen width and sized from the media's aspect ratio
                val layoutParam = ivMessage.layoutParams as ConstraintLayout.LayoutParams
                // Worked example with a screen width of 1000: maxWdith 700 and availableWidth
                // about 2333.3. The default aspect 0.68 gives height 694.4, so the view is 694 by
                // 472. Aspect 1.5 gives height 466.7 and width 700. Aspect is treated as width
                // over height, since width = height * aspect.
                val maxWdith = getScreenWidth() * 0.7
                val availableWidth = maxWdith * multiplier
                val aspect = chat.media?.aspect?.toFloat() ?: 0.68f
                val height = availableWidth / (2f * (1f + aspect))
                layoutParam.height = maxWdith.coerceAtMost(height).roundToInt()
                layoutParam.width = (height * aspect).coerceAtMost(maxWdith).roundToInt()
                // From here on chat.media must be non-null because of the !! operators, even
                // though the aspect line above tolerates null media.
                if (chat.media!!.completed) {
                    val ref = ChatUtils.getDownloadStorageRef(
                        chat.media!!.identifier,
                        false,
                        UploadFileSource.CHAT,
                        chat.media?.baseUrl ?: ""
                    )
                    // The non-indeterminate bar stays visible until onResourceReady hides it.
                    // Tapping it, as wired below, asks the listener to retry.
                    uploadingProgress.visibility = View.VISIBLE
                    uploadingProgress.isIndeterminate = false
                    // The thumbnail request decodes the inline imageData, so the preview shows
                    // while the full image at ref is still loading.
                    GlideApp.with(ivMessage)
                        .asBitmap()
                        .load(ref)
                        .thumbnail(
                            GlideApp.with(ivMessage).asBitmap()
                                .load(ImageCompressionUtil.decode(chat.media!!.imageData))
                        )
                        .addListener(object :
                            RequestListener<Bitmap> {
                            // A failed load triggers the retry callback at once, with no tap
                            // needed. bindingAdapterPosition is read when the callback fires, so
                            // it can be RecyclerView.NO_POSITION if the holder has been unbound by
                            // then.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                uploadingProgress.visibility = View.VISIBLE
                                interactionListener.onImageRetryClicked(
                                    chat,
                                    bindingAdapterPosition
                                )
                                // Returning false lets Glide still deliver the error to the
                                // target.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false below lets Glide set the bitmap into ivMessage
                                // itself; this listener only hides the progress bar.
                                uploadingProgress.visibility = View.GONE
                                return false
                            }
                        })
                        .into(ivMessage)
                } else {
                    // The media is not yet completed, so only the locally decoded preview is shown
                    // and the progress bar stays up.
                    ivMessage.loadImage(ImageCompressionUtil.decode(chat.media!!.imageData))
                    uploadingProgress.visibility = View.VISIBLE
                }
                // The "hh:mm a" pattern gives 12-hour time with an AM/PM marker.
                tvMessageTime.text = it.date.getTimeInFormat("hh:mm a")

                ivMessage.setOnClickListener {
                    interactionListener.onImageClicked(chat)
                }
                ivMessage.setOnLongClickListener {
                    interactionListener.onChatLongPress(chat); return@setOnLongClickListener true
                }

                uploadingProgress.setOnClickListener {
                    interactionListener.onImageRetryClicked(
                        chat,
                        bindingAdapterPosition
                    )
                }
                // Only the bottom-left corner gets the small radius; toBuilder keeps every other
                // attribute of the existing shape model.
                val smallRadius = resources.getDimension(R.dimen.dimen_0)
                val largeRadius = resources.getDimension(R.dimen.dimen_10)
                val shapeAppearanceModel = ivMessage.shapeAppearanceModel
                shapeAppearanceModel
                    .toBuilder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, largeRadius)
                    .setTopRightCorner(CornerFamily.ROUNDED, largeRadius)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, smallRadius)
                    .setBottomRightCorner(CornerFamily.ROUNDED, largeRadius)
                    .build()
                    .let { ivMessage.shapeAppearanceModel = it }

                // Staff styling needs both conditions: the author is the company and a staffId is
                // set. Every other message gets the default bubble. This runs on every bind
                // because a recycled holder would otherwise keep the previous message's colors and
                // constraints.
                if (chat.authorId == companyId) {
                    if (chat.staffId.isNullOrEmpty().not()) {
                        setStaffView(chat, itemView)
                    } else {
                        resetNonStaffView(itemView)
                    }
                } else {
                    resetNonStaffView(itemView)
                }

                // Falls back to the trainer lookup's display name, the pair's second value, when
                // the message has no senderName but does name a staff member.
                var name = chat.senderName

                if(name == null && chat.staffId.isNullOrEmpty().not()){
                    name = TrainerRepository.getTrainer()?.getChatAuthorColor(chat.staffId?:"")?.second
                }


                // The avatar picture shows if either image source exists. The initials placeholder
                // depends only on the URL, so a message with just senderImageData shows both.
                Visibility(chat.showImage, holderImage)
                Visibility(!chat.senderImage.isNullOrEmpty() || !chat.senderImageData.isNullOrEmpty(), ivPic)
                Visibility(chat.senderImage.isNullOrEmpty(), placeholderInitials)
                val senderImage = chat.senderImage
                // The URL takes precedence over the inline data; decoded data is used only when
                // senderImage is null.
                if (senderImage != null) {
                    ivPic.loadImage(senderImage)
                } else {
                    chat.senderImageData?.let {
                        ivPic.loadImage(
                            ImageCompressionUtil.decode(it)
                        )
                    }
                }
                placeholderInitials.text = name?.firstAndLastInitials()

                // This runs after the author check above, so its choice wins. A null name resets
                // the bubble even if setStaffView had colored it. A non-null name shows the author
                // and reattaches the time label, keeping whatever colors were set earlier.
                if (name != null) {
                    tvMessageAuthor.text = name
                    applyStaffView(itemView)
                } else {
                    tvMessageAuthor.text = ""
                    resetNonStaffView(itemView)
                }

                setOnLongClickListener {
                    interactionListener.onChatLongPress(chat)
                    return@setOnLongClickListener true
                }

                // Visibility must be restored explicitly, because a holder last bound to a null
                // item was set to GONE.
                itemView.visibility = View.VISIBLE
            }
        } ?: kotlin.run {

            // A null item collapses the row instead of showing stale content from a recycled
            // holder.
            itemView.visibility = View.GONE
        }
    }

    // Looks up the staff member's color, name and border flag, and colors the bubble and author
    // label. Without a lookup result or a color string, it falls back to resetNonStaffView.
    private fun setStaffView(chat: UserChatMessage, itemView: View) {
        val staff = TrainerRepository.getTrainer()?.getChatAuthorColor(chat.staffId ?: "")
        staff?.let {
            applyStaffView(itemView)
            itemView.tvMessageAuthor.text = it.second ?: ""

            try {
                if (!it.first.isNullOrEmpty()) {
                    val resolveBorderColor = itemView.fakeView
                    // A null or true third value gives the bordered background; only an explicit
                    // false removes the border.
                    if (it.third != false) {
                        resolveBorderColor.background =
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.bg_receiver_text_border
                            )
                    } else {
                        resolveBorderColor.background =
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.bg_receiver_text_no_border
                            )
                    }
                    // Color.parseColor throws on strings it cannot parse, such as an unknown color
                    // name. The default off-white is used then, so the bubble and label still get
                    // a valid tint.
                    val textColor = try {
                        Color.parseColor(it.first)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ContextCompat.getColor(itemView.context, R.color.off_white)
                    }
                    resolveBorderColor.backgroundTintList = ColorStateList.valueOf(textColor)
                    itemView.tvMessageAuthor.setTextColor(textColor)
                } else {
                    resetNonStaffView(itemView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } ?: resetNonStaffView(itemView)

    }


    private fun applyStaffView(itemView: View) {
        Visibility(true, itemView.tvMessageAuthor)
        val set = ConstraintSet()
        // The constraint change is skipped if the time label does not sit directly in a
        // ConstraintLayout. Ending the time at fakeView's end aligns it with the bubble.
        val layout = itemView.tvMessageTime.parent as? ConstraintLayout ?: return
        set.clone(layout)
        set.connect(R.id.tvMessageTime, ConstraintSet.END, R.id.fakeView, ConstraintSet.END)
        set.applyTo(layout)
    }

    // Restores the default bubble drawable, tint, hidden author label and unconstrained time
    // label, undoing everything the staff methods set.
    private fun resetNonStaffView(itemView: View) {
        itemView.fakeView.background =
            ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text)

        itemView.fakeView.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.off_white
                )
            )

        Visibility(false, itemView.tvMessageAuthor)
        itemView.tvMessageAuthor.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.steel
            )
        )
        val set = ConstraintSet()
        // The colors above are applied even when this early return skips the constraint change.
        val layout = itemView.tvMessageTime.parent as? ConstraintLayout ?: return
        set.clone(layout)
        set.clear(R.id.tvMessageTime, ConstraintSet.END)
        set.applyTo(layout)
    }

}
