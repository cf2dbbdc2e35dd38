/*
 * Adapter delegate that renders one questionnaire question and its answer for each
 * ProfileQuestionnaireItemCell. onCreateViewHolder passes the nullable click callback into the
 * holder, and onBindViewHolder hands each item to the holder's bind. bind styles the question,
 * formats the answer, picks a border and wires the tap. isEditable belongs to the delegate and is
 * shared by every holder: it gates whether a tap reaches the callback, and it is passed to
 * Visibility with the arrow view.
 */
package com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.checkin.models.ProfileQuestionnaireItemCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.profile_questionnaire_item.view.*

class ProfileQuestionnaireItemDelegate(
    private val clickListener: ((String, Int) -> Unit)?,
    val isEditable: Boolean
) : AbsListItemAdapterDelegate<ProfileQuestionnaireItemCell, Cell, ProfileQuestionnaireItemDelegate.ProfileQuestionnaireItemViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup): ProfileQuestionnaireItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.profile_questionnaire_item, parent, false)
        return ProfileQuestionnaireItemViewHolder(view, clickListener)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ProfileQuestionnaireItemCell
    }

    override fun onBindViewHolder(
        item: ProfileQuestionnaireItemCell,
        holder: ProfileQuestionnaireItemViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }


    // Declared inner so that bind can read the delegate's isEditable; its own clickListener
    // property holds the same callback that the delegate passed in.
    inner class ProfileQuestionnaireItemViewHolder(
        itemView: View,
        val clickListener: ((String, Int) -> Unit)?
    ) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: ProfileQuestionnaireItemCell) {
            // A null isOptional fails this check, so the question is treated as required and gets
            // the asterisk.
            if (item.isOptional == true) {
                itemView.tvQuestion.text = item.question
            } else {
                // Required questions get a red asterisk
                val style = item.question + " *"
                // For the question "Age" the text is "Age *", of length 5, so the red span runs
                // from index 4 to 5 and covers only the asterisk.
                val wordToSpan: Spannable = SpannableString(style)
                val notNullWordSpan = ForegroundColorSpan(Color.RED)
                wordToSpan.setSpan(
                    notNullWordSpan,
                    Math.max(0, wordToSpan.length - 1),
                    Math.max(0, wordToSpan.length),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.tvQuestion.text = wordToSpan
            }
            val answerList = item.answer
            // When answer is null the answer text and typeface are reset below, so a recycled
            // holder does not show a previous row's answer.
            if (answerList != null) {
                // Multiple answers are joined with commas, so ["Yoga", "Running"] becomes "Yoga,
                // Running"; an empty list joins to an empty string.
                var answer = answerList.joinToString(", ")
                if (answer.isEmpty()) {
                    answer = itemView.context.getString(R.string.answerNow)
                }
                itemView.tvAnswer.text = answer
                // Placeholder texts, either the answerNow or the notAnswered string, get the
                // semibold font, and real answers get the medium one; the comparison is against
                // the localized resource strings.
                if (answer == itemView.context.getString(R.string.answerNow) || answer == itemView.context.getString(
                        R.string.notAnswered
                    )
                ) {
                    itemView.tvAnswer.typeface =
                        ResourcesCompat.getFont(itemView.context, R.font.montserratsemibold)
                } else {
                    itemView.tvAnswer.typeface =
                        ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
                }

            } else {
                itemView.tvAnswer.text = null
                itemView.tvAnswer.typeface = null
            }
            // Exactly one of the two borders is visible: bottomBorder when border is true,
            // completeBorder otherwise.
            if (item.border) {
                itemView.bottomBorder.visibility = View.VISIBLE
                itemView.completeBorder.visibility = View.GONE
            } else {
                itemView.bottomBorder.visibility = View.GONE
                itemView.completeBorder.visibility = View.VISIBLE
            }

            // The listener is replaced on every bind so that it captures the current item.
            // isEditable is checked at tap time, and a null callback makes the tap do nothing.
            itemView.setOnClickListener {
                if (isEditable) {
                    clickListener?.invoke(item.questionType, item.questionIndex)
                }
            }
            Visibility(isEditable, itemView.ivNext)
        }

    }
}
