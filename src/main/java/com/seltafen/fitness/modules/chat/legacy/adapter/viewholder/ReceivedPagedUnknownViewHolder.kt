/*
 * Binds one received chat message row in a paged chat list, writing date header, time, sender
 * picture or initials, author name and bubble styling onto the item view. bind drives everything:
 * it picks plain or staff styling via setStaffView and resetNonStaffView, then lets the resolved
 * author settle the final look through applyStaffView or resetNonStaffView. Since a holder is
 * reused for other rows, each branch rewrites background, tint, author visibility and the time
 * constraint so no earlier row's styling is left behind.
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

class ReceivedPagedUnknownViewHolder(
    val companyId: String,
    view: View,
    val interactionListener: ChatPagedAdapter.ChatInteractionListener
) : RecyclerView.ViewHolder(view) {

    /**
     * Pattern passed to getTimeInFormat for the bubble time; hh is a 12-hour hour and a adds the
     * AM/PM marker.
     */
    private val timeFormat = "hh:mm a"

    /**
     * A null chat hides the whole row, and the visibility is set back to VISIBLE at the end for
     * non-null ones, so a reused holder never stays hidden.
     */
    fun bind(chat: UserChatMessage?, shouldShowDate: Boolean) {
        if (chat != null) {
            if (shouldShowDate) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).text =
                    ChatUtils.getChatDate(chat.date, "dd MMM yyyy")
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_message_date).visibility = View.GONE
            }
            val chatMessageView = itemView.findViewById<AppCompatTextView>(R.id.tvMessage)
            val params = chatMessageView.layoutParams as ConstraintLayout.LayoutParams
            // Caps the bubble at 80% of the screen width, for example 1080 px gives 864 px,
            // leaving room for the picture beside it.
            params.matchConstraintMaxWidth = (getScreenWidth() * 0.8).toInt()

            itemView.findViewById<AppCompatTextView>(R.id.tvMessageTime).text =
                chat.date.getTimeInFormat(timeFormat)
            // Staff colouring is tried only when the message comes from the company id and carries
            // a non-empty staffId; every other case gets the plain received look.
            if (chat.authorId == companyId) {
                if (chat.staffId.isNullOrEmpty()) {
                    resetNonStaffView(itemView)
                } else {
                    setStaffView(chat, itemView)
                }
            } else {
                resetNonStaffView(itemView)
            }

            // senderName wins; without it, a staff message takes the display name from the
            // trainer's colour triple, and a non-staff one has no author.
            val author = chat.senderName ?: when {
                chat.staffId.isNullOrEmpty() -> null
                else -> TrainerRepository.getTrainer()?.getChatAuthorColor(chat.staffId ?: "")?.second
            }

            Visibility(chat.showImage, itemView.findViewById<CardView>(R.id.holderImage))

            Visibility(
                chat.senderImage.isNullOrEmpty().not() || chat.senderImageData.isNullOrEmpty().not(),
                itemView.findViewById<AppCompatImageView>(R.id.ivPic)
            )
            Visibility(
                chat.senderImage.isNullOrEmpty(),
                itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials)
            )
            // senderImage is loaded when present; only when it is null is senderImageData decoded
            // and loaded instead.
            chat.senderImage?.let {
                itemView.findViewById<AppCompatImageView>(R.id.ivPic)
                    .loadImage(it)
            } ?: chat.senderImageData?.let {
                itemView.findViewById<AppCompatImageView>(R.id.ivPic)
                    .loadImage(ImageCompressionUtil.decode(it))
            }
            itemView.findViewById<AppCompatTextView>(R.id.placeholderInitials)
                .setText(author?.firstAndLastInitials())


            // This runs after setStaffView and has the last word: it overwrites the author text
            // set there, and a null author resets the bubble to the plain look even if staff
            // styling was applied above.
            if (author != null) {
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).setText(author)
                applyStaffView(itemView)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).setText("")
                resetNonStaffView(itemView)
            }

            // Returning true consumes the long press so it isn't handled as an ordinary click too.
            itemView.setOnLongClickListener {
                interactionListener.onChatLongPress(chat)
                true
            }
            itemView.visibility = View.VISIBLE

        } else itemView.visibility = View.GONE
    }

    /**
     * The triple holds colour, display name and a border flag; a null flag counts as bordered.
     * With no entry for this staff id, the plain received look is restored.
     */
    private fun setStaffView(chat: UserChatMessage, activeView: View) {
        // A missing trainer or no entry for this staff id falls through to the elvis at the end
        // and restores the plain look.
        TrainerRepository.getTrainer()?.getChatAuthorColor(chat.staffId ?: "")?.let {
            applyStaffView(activeView)
            activeView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).text = it.second ?: ""
            // An empty colour string also means plain styling, so background and tint always
            // change together.
            if (!it.first.isNullOrEmpty()) {
                if (it.third != false)
                    activeView.findViewById<AppCompatTextView>(R.id.tvMessage)
                        .background = ContextCompat.getDrawable(
                        activeView.context,
                        R.drawable.bg_receiver_text_border
                    )
                else
                    activeView.findViewById<AppCompatTextView>(R.id.tvMessage)
                        .background = ContextCompat.getDrawable(
                        activeView.context,
                        R.drawable.bg_receiver_text_no_border
                    )
                val color = try {
                    // parseColor throws on a string it can't read, such as "blue-ish"; the bubble
                    // and author name then fall back to off_white rather than failing the bind.
                    Color.parseColor(it.first)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ContextCompat.getColor(
                        activeView.context,
                        R.color.off_white
                    )
                }
                activeView.findViewById<AppCompatTextView>(R.id.tvMessage)
                    .backgroundTintList =  ColorStateList.valueOf(
                    color
                )
                activeView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor).setTextColor(color)
            } else {
                resetNonStaffView(activeView)
            }

        } ?: resetNonStaffView(activeView)
    }

    /**
     * Shows the author line and ties the time's end edge to the bubble's end edge;
     * resetNonStaffView undoes both.
     */
    private fun applyStaffView(activeView: View) {
        Visibility(true, activeView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor))
        val set = ConstraintSet()
        val layout = activeView.findViewById<AppCompatTextView>(R.id.tvMessageTime)
            .parent as? ConstraintLayout
        // If the time's parent isn't a ConstraintLayout the cast yields null and the constraint
        // step is skipped.
        layout?.let {
            // Cloning first copies the layout's current constraints, so applying the set changes
            // only the time's end link and keeps every other constraint.
            set.clone(it)
            set.connect(
                R.id.tvMessageTime,
                ConstraintSet.END,
                R.id.tvMessage,
                ConstraintSet.END
            )
            set.applyTo(it)
        }
    }

    /**
     * Restores the default receiver bubble drawable and its off_white tint, hides the author line
     * and removes the time's end link to the bubble.
     */
    private fun resetNonStaffView(activeView: View) {
        activeView.findViewById<AppCompatTextView>(R.id.tvMessage)
            .background = ContextCompat.getDrawable(
            activeView.context,
            R.drawable.bg_receiver_text
        )
        activeView.findViewById<AppCompatTextView>(R.id.tvMessage)
            .backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                activeView.context,
                R.color.off_white
            )
        )
        Visibility(false, activeView.findViewById<AppCompatTextView>(R.id.tvMessageAuthor))
        val set = ConstraintSet()
        val layout = activeView.findViewById<AppCompatTextView>(R.id.tvMessageTime)
            .parent as? ConstraintLayout
        layout?.let {
            set.clone(it)
            set.clear(
                R.id.tvMessageTime,
                ConstraintSet.END
            )
            set.applyTo(it)
        }
    }
}
