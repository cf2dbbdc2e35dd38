/*
 * Shows a scale question as a slider running from 1 to the question's step value, with the min and
 * max texts as end labels. instance stores the cell in the fragment arguments under QUESTION_CELL.
 * onQuestion fills the views from a cell, and onNext writes the rounded slider value back into the
 * questionCell held by the base fragment.
 */
package com.seltafen.fitness.questionaire

import android.os.Bundle
import com.seltafen.fitness.R
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.repository.data.AnswerCell
import com.seltafen.repository.data.QuestionCell
import kotlinx.android.synthetic.main.fragment_scale.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.roundToInt

class ScaleQuestFragment : BaseQuestFragment() {

    override val viewModel: CheckInQuestionnaireViewModel by viewModel()

    companion object {
        fun instance(questionCell: QuestionCell): ScaleQuestFragment {
            return ScaleQuestFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(QuestionnaireActivity.QUESTION_CELL, questionCell)
                }
            }
        }
    }

    override fun onQuestion(questionCell: QuestionCell) {
        // This question has no text entry, so the keyboard is kept hidden.
        KeyboardUtil.alwaysHideKeyboard(activity = activity)
        tvHeader.text = questionCell.question.title
        // Takes the first stored answer, or an empty string when there is none.
        val answer = questionCell.answer?.answers?.getOrNull(0) ?: ""
        slider.valueFrom = 1F
        slider.valueTo = questionCell.question.step.toFloat()

        // A stored answer that parses as a number sets the slider, for example "3" gives 3.0. An
        // empty or non-numeric answer starts the slider at 1.
        answer.toFloatOrNull()?.let { slider.value = it } ?: run {
            slider.value = slider.valueFrom
        }
        labelLeft.text = questionCell.question.min
        labelRight.text = questionCell.question.max
    }

    /**
     * Replaces the answer with the rounded slider value, for example 3.6 becomes "4". If the
     * question id is missing, the cell is returned unchanged.
     */
    override fun onNext(): QuestionCell? {
        questionCell?.question?.id?.let { questId ->
            val selection = ArrayList<String>()
            selection.add(slider.value.roundToInt().toString())

            if (selection.isNotEmpty()) {
                questionCell?.answer = AnswerCell(questId, selection)
            }
        }
        return questionCell
    }

    override fun getLayoutRes(): Int = R.layout.fragment_scale
}
