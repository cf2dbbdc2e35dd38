/*
 * Questionnaire step for a single free-text answer, backed by the shared
 * CheckInQuestionnaireViewModel from Koin. The companion factory stores a QuestionCell in the
 * fragment arguments. onQuestion shows the cell's title and any earlier answer in the multi-line
 * field. onNext reads the trimmed text back into the cell as its answer.
 */
package com.seltafen.fitness.questionaire

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.seltafen.fitness.R
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.repository.data.AnswerCell
import com.seltafen.repository.data.QuestionCell

import org.koin.androidx.viewmodel.ext.android.getViewModel

class FreeTextQuestFragment : BaseQuestFragment() {

    companion object {
        /**
         * The cell is stored under "key_question_cell". putParcelable requires QuestionCell to be
         * Parcelable.
         */
        fun instance(questionCell: QuestionCell): FreeTextQuestFragment {

            val freeTextQuestFragment = FreeTextQuestFragment()
            freeTextQuestFragment.arguments = Bundle().apply {
                putParcelable("key_question_cell", questionCell)
            }
            return freeTextQuestFragment
        }
    }

    override fun onQuestion(questionCell: QuestionCell) {
        requireView().findViewById<AppCompatTextView>(R.id.tvHeader)
            .setText(questionCell.question.title)
        // Only the multi-line card is used for this question type: the single-line field is hidden
        // and focus goes to etFree.
        requireView().findViewById<CardView>(R.id.cvFree).visibility = View.VISIBLE
        requireView().findViewById<AppCompatEditText>(R.id.etSingleLine).visibility =
            View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.etFree).requestFocus()
        // Only the first stored answer is shown, and blank text leaves the field as it is. The
        // cursor goes after the text, so "Yes" puts it at index 3.
        questionCell.answer?.answers?.getOrNull(0)?.let {
            if (it.trim().isNotEmpty()) {
                requireView().findViewById<AppCompatEditText>(R.id.etFree).setText(it)
                requireView().findViewById<AppCompatEditText>(R.id.etFree).setSelection(it.length)
            }
        }

    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard each time the screen stops, because onQuestion gave etFree focus.
        KeyboardUtil.hideKeyboard(activity)
    }

    /**
     * The answer is replaced only when the cell and its question id are non-null. Otherwise the
     * cell is returned as it was, possibly null.
     */
    override fun onNext(): QuestionCell? {
        questionCell?.question?.id?.let {
            val answers: MutableList<String> = mutableListOf()
            val text = requireView().findViewById<AppCompatEditText>(R.id.etFree).text
            // Surrounding whitespace is dropped, so "  ok " is stored as "ok".
            answers.add(text?.trim().toString())
            if (answers.isNotEmpty()) questionCell?.answer = AnswerCell(it, answers)
        }
        return questionCell
    }

    /**
     * Resolved through Koin on first access. LazyThreadSafetyMode.NONE adds no locking, so the
     * property must only be read from one thread.
     */
    private val questionViewModel: CheckInQuestionnaireViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(CheckInQuestionnaireViewModel::class)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_free_text
    }

    override val viewModel: CheckInQuestionnaireViewModel
        get() = questionViewModel
}
