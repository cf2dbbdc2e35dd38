/*
 * Holds a questionnaire's question cells and picks the one to show first. initialize replaces the
 * list and posts the starting question to activeQuestionLiveData, while subclasses fetch questions
 * and answers and save cells. Lookups match by question id over the same list, and getOptions
 * merges a question's offered options with its saved answers into OptionCell rows.
 */
package com.seltafen.fitness.questionaire

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.data.AnswerCell
import com.seltafen.repository.data.OptionCell
import com.seltafen.repository.data.Question
import com.seltafen.repository.data.QuestionCell
import com.seltafen.repository.data.QuestionType

abstract class BaseQuestionnaireViewModel(val app: Application) : BaseScopeViewModel(app) {

    val questionCells = mutableListOf<QuestionCell>()

    /**
     * -1 means there is no active question, and getCurrentQuestion then returns null.
     */
    private var activeIndex = -1
    val questionsLD = MutableLiveData<List<Question>>()
    val answersLD = MutableLiveData<List<AnswerCell>>()
    val activeQuestionLiveData = MutableLiveData<QuestionCell>()

    abstract fun fetchQuestions(): LiveData<List<Question>>
    abstract fun fetchAnswers(): LiveData<List<AnswerCell>>
    abstract fun save(questionCell: QuestionCell)

    fun initialize(questions: MutableList<QuestionCell>) {
        questionCells.clear()
        questionCells.addAll(questions)

        // The first unanswered question is posted; when all are answered, the first
        // SINGLE_SELECT question is posted, and with no such question, null is posted.
        val nextUnanswered = questionCells.firstOrNull { it.answer == null };
        if (nextUnanswered != null) {
            // postValue delivers on the main thread later, so observers do not get the value
            // during this call.
            activeQuestionLiveData.postValue(nextUnanswered)
        } else if (questionCells.isNotEmpty()) {
            activeQuestionLiveData.postValue(questionCells.firstOrNull {
                it.question.type == QuestionType.SINGLE_SELECT.value })
        }
    }

    fun getQuestion(id: String): QuestionCell? {
        return questionCells.firstOrNull {
            it.question.id == id
        }
    }

    fun getCurrentQuestion(): QuestionCell? {
        if (activeIndex == -1) {
            return null
        }

        return questionCells[activeIndex]
    }

    fun getOptions(questionId: String): MutableList<OptionCell> {
        val questionCell = questionCells.firstOrNull {
            it.question.id == questionId
        }
        // An unknown questionId yields an empty list.
        val actualList = questionCell?.answer?.answers
        val list = mutableListOf<OptionCell>()
        // The set keeps each label once in first-seen order: offered options come first, then
        // answers not already among them. For example, options [A, B] and answers [B, C] give A
        // unselected and B and C selected.
        val options = mutableSetOf<String>()
        questionCell?.question?.options?.forEach {
            options.add(it)
        }
        actualList?.forEach {
            options.add(it)
        }
        options.forEach {
            list.add(OptionCell(it, actualList?.contains(it) == true))
        }
        return list
    }

}
