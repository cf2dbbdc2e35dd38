/*
 * Builds the profile questionnaire list from question rows, a profile picture, a header and
 * separators. A delete-account row is added only when a cell listener is passed. Question taps go
 * to CellClickListener with the question type and index, and isEditable is passed to the question
 * delegate. The list comes from the constructor and can be replaced later with updateDataSet.
 */
package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.editProfileDelegate.ProfilePicDelegate
import com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire.DeleteAccountDelegate
import com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire.OnCompleteProfileClickListener
import com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire.ProfileQuestionnaireItemDelegate
import com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire.QuestionnaireHeaderItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericDelegates.SeparatorDelegate
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ProfileQuestionnaireAdapter(
    modelList: List<Cell>,
    clickListener: CellClickListener,
    isEditable: Boolean = true,
    oncCellClickListner: OnCellClickListner? = null,
    onCompleteProfileClickListener: OnCompleteProfileClickListener? = null
) : ListDelegationAdapter<List<Cell>>() {

    init {

        delegatesManager.addDelegate(ProfileQuestionnaireItemDelegate(clickListener::onProfileQuestionnaireClick, isEditable))
            .addDelegate(ProfilePicDelegate())
            .addDelegate(QuestionnaireHeaderItemDelegate(onCompleteProfileClickListener))
            .addDelegate(SeparatorDelegate())
        // Without oncCellClickListner, no delegate handles delete-account cells, so the list must
        // not contain one in that case.
        oncCellClickListner?.let {
            delegatesManager.addDelegate(DeleteAccountDelegate(oncCellClickListner))
        }

        items = modelList
    }

    interface CellClickListener {
        fun onProfileQuestionnaireClick(questionType: String, questionIndex: Int)
    }

    /**
     * Replaces the list and refreshes every row rather than computing a diff.
     */
    fun updateDataSet(list: List<Cell>){
        items = list
        notifyDataSetChanged()
    }
}
