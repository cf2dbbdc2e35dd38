/*
 * Renders the intro card that offers ways to contact the trainer. The delegate claims
 * IntroConnectCell items and inflates item_intro_connect for them. bind sets the title,
 * description and message label from string keys, tints both action icons with the trainer's home
 * tint colour, and wires two tappable containers. The video-call row and its divider follow the
 * cell's showVideoCall flag. Taps go to IntroAdapter.OnIntroConnectListener rather than a generic
 * cell listener, so the owner gets a separate callback for each action.
 */
package com.seltafen.fitness.intro.delegates

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.intro.IntroConnectCell
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.core.TrainerRepository
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class IntroConnectDelegate(val onIntroConnectListener: IntroAdapter.OnIntroConnectListener) :
    AbsListItemAdapterDelegate<IntroConnectCell, Cell, IntroConnectDelegate.IntroConnectViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is IntroConnectCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroConnectViewHolder {
        return IntroConnectViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intro_connect, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: IntroConnectCell,
        holder: IntroConnectViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class IntroConnectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(introConnectCell: IntroConnectCell) {
            // Trainer tint colour, normalised to a single leading '#'
            val tintHex = TrainerRepository.getTrainer()?.getHomeTintColor()?.replace("#", "")
            // Stripping every '#' and adding one back turns both "FF5722" and "#FF5722" into
            // "#FF5722". tintColor stays null when there is no trainer or no tint colour, and the
            // icons then fall back to intro_card_blue.
            val tintColor = tintHex?.let { Color.parseColor("#$it") }

            itemView.findViewById<AppCompatTextView>(R.id.letConnectTv).run {
                text = itemView.context.keyToString("connectCardTitle",
                    R.string.connectCardTitle
                )
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvSubTitle).run {
                text = itemView.context.keyToString("connectCardDescription",
                    R.string.connectCardDescription
                )
            }
            itemView.findViewById<AppCompatImageView>(R.id.ivMessageImage).run {
                setImageResource(R.drawable.ic_message)
            }
            // The tint is read once per bind, so both icons share the colour of the trainer
            // TrainerRepository returned at that moment.
            itemView.findViewById<AppCompatImageView>(R.id.ivMessageImage).run {
                setColorFilter(
                    tintColor
                        ?: ContextCompat.getColor(itemView.context, R.color.intro_card_blue)
                )
            }
            itemView.findViewById<AppCompatImageView>(R.id.ivVideoCallImage).run {
                setColorFilter(
                    tintColor
                        ?: ContextCompat.getColor(itemView.context, R.color.intro_card_blue)
                )
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvMessageTitle).run {
                text = itemView.context.keyToString("sendMessage",
                    R.string.sendMessage
                )
            }
            // Both views get the same showVideoCall flag, which keeps the divider tied to the
            // book-call row it separates.
            Visibility(
                introConnectCell.showVideoCall,
                itemView.findViewById<View>(R.id.messageDivider),
                itemView.findViewById<ConstraintLayout>(R.id.bookCallContainer)
            )
            // Listeners are set on each bind; they take no cell data, so the callbacks are
            // identical for every connect card.
            itemView.findViewById<ConstraintLayout>(R.id.bookCallContainer).run {
                setOnClickListener {
                    onIntroConnectListener.onBookVideoCallClicked()
                }
            }
            itemView.findViewById<ConstraintLayout>(R.id.sendMessageContainer).run {
                setOnClickListener {
                    onIntroConnectListener.onMessageClicked()
                }
            }
        }

    }
}
