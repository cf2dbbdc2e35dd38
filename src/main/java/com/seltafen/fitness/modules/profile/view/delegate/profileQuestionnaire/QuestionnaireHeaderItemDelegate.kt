/*
 * Adapter delegate that renders the questionnaire header: the user's name, body stats, gender, age
 * and optional BMI, or a complete-profile prompt. onBindViewHolder passes each
 * QuestionnaireHeaderItemCell to the holder's bind, which reads item.userProfile. For each stat,
 * bind passes the emptiness check and the matching view to Visibility before it sets the text. The
 * inner holder shares the delegate's nullable OnCompleteProfileClickListener, which is called when
 * the complete-profile view is tapped.
 */
package com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.profile.cell.profilequestionnairecell.QuestionnaireHeaderItemCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.questionnaire_header_item.view.*

class QuestionnaireHeaderItemDelegate(val onCompleteProfileClickListener: OnCompleteProfileClickListener?) :
    AbsListItemAdapterDelegate<QuestionnaireHeaderItemCell, Cell, QuestionnaireHeaderItemDelegate.ProfileQuestionnaireHeaderItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): ProfileQuestionnaireHeaderItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.questionnaire_header_item, parent, false)
        return ProfileQuestionnaireHeaderItemViewHolder(view)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is QuestionnaireHeaderItemCell
    }

    override fun onBindViewHolder(
        item: QuestionnaireHeaderItemCell,
        holder: ProfileQuestionnaireHeaderItemViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class ProfileQuestionnaireHeaderItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: QuestionnaireHeaderItemCell) {
            val userProfileModel = item.userProfile
            itemView.tvName.text = userProfileModel.name
            Visibility(userProfileModel.height.isNotEmpty(), itemView.tvHeight)
            Visibility(userProfileModel.weight.isNotEmpty(), itemView.tvWeight)
            Visibility(userProfileModel.heightNotation.isNotEmpty(), itemView.tvHeightNotation)
            Visibility(userProfileModel.weightNotation.isNotEmpty(), itemView.tvWeightNotation)
            // An age of "0" counts as missing, the same as an empty one; the same test guards
            // setting tvAge's text below.
            Visibility(
                userProfileModel.age.isNotEmpty() && userProfileModel.age != "0",
                itemView.tvAge
            )
            Visibility(userProfileModel.gender.isNotEmpty(), itemView.tvGender)
            itemView.tvHeight.text = userProfileModel.height
            itemView.tvWeight.text = userProfileModel.weight
            itemView.tvHeightNotation.text = userProfileModel.heightNotation
            itemView.tvWeightNotation.text = userProfileModel.weightNotation

            // Called again for tvGender after the emptiness check above, this time with the
            // condition that gender is exactly "Male" or "Female".
            Visibility(
                userProfileModel.gender == "Male" || userProfileModel.gender == "Female",
                itemView.tvGender
            )

            // showCompleteProfile chooses between the user info layout and the completeProfile
            // prompt, since each receives the opposite flag.
            Visibility(!item.showCompleteProfile, itemView.layout_user_info)
            Visibility(item.showCompleteProfile, itemView.completeProfile)
            // The listener is set on each bind; with a null delegate listener the tap does
            // nothing.
            itemView.completeProfile.setOnClickListener {
                onCompleteProfileClickListener?.onCompleteProfileClicked()

            }
            if (userProfileModel.gender.isNotEmpty()) {
                // Only the first character of gender is shown, in parentheses, so "Female" becomes
                // "(F)".
                itemView.tvGender.text = "(" + userProfileModel.gender.get(0).toString() + ")"
            }
            if (userProfileModel.age.isNotEmpty() && userProfileModel.age != "0") {
                itemView.tvAge.text = userProfileModel.age
            }

            // The BMI group, the value text and the tinted indicator are set only when bmiValue is
            // non-null.
            userProfileModel.bmiValue?.let { bmi ->
                Visibility(true, itemView.group_bmi)
                itemView.tv_bmi_value.text = bmi
                itemView.tv_bmi_indicator.text = userProfileModel.bmiResult


                // BlendModeColorFilter needs API 29 (Q); older devices use setColorFilter with the
                // same SRC mode on the indicator background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // bmiIndicatorColor is stored without the leading '#', so "4CAF50" is parsed
                    // as "#4CAF50"; Color.parseColor throws IllegalArgumentException for text it
                    // cannot parse.
                    itemView.tv_bmi_indicator.background.colorFilter = BlendModeColorFilter(
                        Color.parseColor("#" + userProfileModel.bmiIndicatorColor),
                        BlendMode.SRC
                    )
                } else {
                    itemView.tv_bmi_indicator.background.setColorFilter(
                        Color.parseColor("#" + userProfileModel.bmiIndicatorColor),
                        PorterDuff.Mode.SRC
                    )
                }
            }
        }
    }
}
