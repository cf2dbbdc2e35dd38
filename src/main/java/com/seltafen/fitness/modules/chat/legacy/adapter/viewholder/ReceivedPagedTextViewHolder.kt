/*
 * Binds one received chat message into a list row: an optional date header, a text bubble capped
 * at 80% of the screen width, the send time, the sender's avatar or initials, and the author name.
 * bind does all the work in a fixed order. It first wires up deep-link and link taps, then styles
 * the bubble with the staff colour from TrainerRepository or with the default look, and then shows
 * or clears the author name. setStaffView, applyStaffView and resetNonStaffView restyle the same
 * views and the time label's constraints, so whichever runs last in bind decides the final look.
 * Rows are recycled, so each branch sets or clears every listener, visibility and background it
 * touches.
 */
package com.seltafen.fitness.modules.chat.legacy.adapter.viewholder

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.util.Linkify
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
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
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.db.entities.UserChatMessage
import me.saket.bettermovementmethod.BetterLinkMovementMethod

/**
 * companyId is compared with each message's authorId to decide whether the message came from
 * staff. interactionListener receives every tap, link and long-press event from the row.
 */
class ReceivedPagedTextViewHolder(
    val companyId: String,
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener
) : RecyclerView.ViewHolder(view) {

    private val timeFormat = "hh:mm a"


    /**
     * A null chat hides the row. Otherwise the caller decides through shouldShowDate whether the
     * date header appears above this message.
     */
    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        if (chat == null) {
            // The row is hidden rather than removed; the non-null branch makes it visible again
            // when this holder is reused.
            itemView.visibility = View.GONE
            return
        } else {
            if (shouldShowDate) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).text =
                    ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.GONE
            }
            val params = itemView.findViewById<AppCompatTextView>(R.id.tvMessage).layoutParams as ConstraintLayout.LayoutParams
            // This caps only the bubble width and does not set it. For example, a 1080 px wide
            // screen gives a maximum of 864 px.
            params.matchConstraintMaxWidth = (getScreenWidth() * 0.8).toInt()

            itemView.findViewById<AppCompatTextView>(R.id.tvMessage).text = chat.body
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).text = getTimeInFormat(chat.date, timeFormat)

            val deepLinkUrl = chat.deepLink.orEmpty()

            // Sets click and long-click listeners on tvMessage. linkifyUrlInChat then sets a link
            // movement method on the same TextView.
            onChatDeepLinkAction(chat, deepLinkUrl)
            linkifyUrlInChat(chat)

            // Staff styling needs both conditions: the author is the company and a staffId is
            // present. Any other message gets the default bubble.
            if (chat.authorId == companyId && !chat.staffId.isNullOrEmpty()) setStaffView(
                chat,
                itemView
            ) else resetNonStaffView(itemView)


            // senderName wins when present. Otherwise the name is the second element of the
            // trainer's colour entry for this staffId. It is null if neither source gives one.
            val name = chat.senderName
                ?: if (!chat.staffId.isNullOrEmpty()) TrainerRepository.getTrainer()
                    ?.getChatAuthorColor(chat.staffId.orEmpty())
                    ?.second else null
            // showImage must be exactly true; both null and false hide the avatar holder.
            val showProfile = chat.showImage == true
            Visibility(showProfile, itemView.findViewById<CardView>(R.id.holderImage))
            val existingImage = !chat.senderImage.isNullOrEmpty() || !chat.senderImageData.isNullOrEmpty()
            Visibility(existingImage, itemView.findViewById<AppCompatImageView>(R.id.ivPic))
            Visibility(chat.senderImage.isNullOrEmpty(), itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials))
            val senderImage = chat.senderImage
            val senderImageData = chat.senderImageData
            // When both are present, the image URL is used in preference to the embedded image
            // data.
            if (senderImage != null) {
                itemView.findViewById<AppCompatImageView>(R.id.ivPic).loadImage(senderImage)
            } else if (senderImageData != null) {
                itemView.findViewById<AppCompatImageView>(R.id.ivPic).loadImage(ImageCompressionUtil.decode(senderImageData))
            }
            itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials).text =
                if (name != null) name.firstAndLastInitials() else null
            // A non-null name always shows the author label and pins the time under the bubble,
            // even for non-staff messages. A null name runs resetNonStaffView, which also undoes
            // any staff colour applied above.
            if (name != null) {
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = name
                applyStaffView(itemView)
            } else {
                //reset it to default
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = ""
                resetNonStaffView(itemView)
            }

            // Returning true consumes the long press, so no other long-press handling runs on the
            // row.
            itemView.setOnLongClickListener {
                interactionListener.onChatLongPress(chat)
                true
            }
            itemView.visibility = View.VISIBLE
        }

    }

    /**
     * Expects a triple from the trainer lookup: a colour string, a display name and a border flag.
     * A missing triple or an empty colour falls back to the default look. A null border flag
     * counts as true and selects the bordered background.
     */
    private fun setStaffView(chat: UserChatMessage, itemView: View) {
        TrainerRepository.getTrainer()?.getChatAuthorColor(chat.staffId.orEmpty())?.let {
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = it.second.orEmpty()
            if (it.first.isNullOrEmpty().not()) {
                if (it.third != false) {
                    itemView.findViewById<AppCompatTextView>(R.id.tvMessage).background =
                        ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text_border)
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.tvMessage).background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text_no_border)
                }
                // Color.parseColor throws on any unparseable string, for example "#12" or
                // "blue-ish". In that case the bubble and author text use off_white instead.
                val color = try {
                    Color.parseColor(it.first)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ContextCompat.getColor(itemView.context, R.color.off_white)
                }
                itemView.findViewById<AppCompatTextView>(R.id.tvMessage).backgroundTintList = ColorStateList.valueOf(color)
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).setTextColor(color)
                applyStaffView(itemView)
            } else {
                resetNonStaffView(itemView)
            }
        } ?: resetNonStaffView(itemView)
    }

    /**
     * Shows the author label and connects the time label's end edge to the bubble's end edge. The
     * constraint change is made only when the time label's parent is a ConstraintLayout; otherwise
     * only the label visibility changes.
     */
    private fun applyStaffView(itemView: View) {
        Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor))
        val constraintSet = ConstraintSet()
        if (itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).parent is ConstraintLayout) {
            constraintSet.clone(itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).parent as ConstraintLayout)
            constraintSet.connect(R.id.tvMessageTime, ConstraintSet.END, R.id.tvMessage, ConstraintSet.END)
            constraintSet.applyTo(itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).parent as ConstraintLayout)
        }
    }

    /**
     * Restores the plain received bubble with its tint removed, a steel author colour and a hidden
     * author label. It also clears the time label's end constraint that applyStaffView adds, so a
     * recycled row loses the staff alignment.
     */
    private fun resetNonStaffView(itemView: View) {
        itemView.findViewById<AppCompatTextView>(R.id.tvMessage).background =
            ContextCompat.getDrawable(itemView.context, R.drawable.bg_receiver_text)
        itemView.findViewById<AppCompatTextView>(R.id.tvMessage).backgroundTintList = null
        itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).setTextColor(ContextCompat.getColor(itemView.context, R.color.steel))
        ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.off_white))
        Visibility(false, itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor))
        val constraintSet = ConstraintSet()
        if (itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).parent is ConstraintLayout) {
            constraintSet.clone(itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).parent as ConstraintLayout)
            constraintSet.clear(R.id.tvMessageTime, ConstraintSet.END)
            constraintSet.applyTo(itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).parent as ConstraintLayout)
        }
    }

    /**
     * Finds web URLs, email addresses, phone numbers and map addresses in the message text and
     * makes them clickable.
     */
    private fun linkifyUrlInChat(chat: UserChatMessage) {
        // Construct flags for all link levels we need.
        val linkifyAllFlags =
            (Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
                .or(Linkify.MAP_ADDRESSES)

        val betterLinkMovementMethod = BetterLinkMovementMethod.linkify(linkifyAllFlags, itemView.findViewById<AppCompatTextView>(R.id.tvMessage))
        // A tapped link's URL goes to the same handler as a message deep link. Returning true
        // means the default link handling does not run.
        betterLinkMovementMethod.setOnLinkClickListener { _, url ->
            interactionListener.onChatDeepLinkAction(url)
            true
        }.setOnLinkLongClickListener { _, _ ->
            interactionListener.onChatLongPress(chat)
            true

        }
    }

    /**
     * A non-blank deep link shows the action button, and tapping either the button or the message
     * opens the link. A blank or missing link hides the button and removes the message click
     * listener, so a recycled row does not open a previous message's link.
     */
    private fun onChatDeepLinkAction(chat: UserChatMessage, deepLinkUrl: String) {
        with(itemView) {
            if (deepLinkUrl.isNotBlank()) {
                Visibility(true, findViewById<AppCompatImageButton>(R.id.ib_action))
                findViewById<AppCompatImageButton>(R.id.ib_action).setOnClickListener {
                    interactionListener.onChatDeepLinkAction(deepLinkUrl)
                }
                findViewById<AppCompatTextView>(R.id.tvMessage).setOnClickListener {
                    interactionListener.onChatDeepLinkAction(deepLinkUrl)
                }
            } else {
                Visibility(false, findViewById<AppCompatImageButton>(R.id.ib_action))
                findViewById<AppCompatTextView>(R.id.tvMessage).setOnClickListener(null)
            }
            // Set in both branches, so a long press on the message text always reports this chat.
            findViewById<AppCompatTextView>(R.id.tvMessage).setOnLongClickListener {
                interactionListener.onChatLongPress(chat)
                true
            }
        }

    }
}
