/*
 * View model for the check-in questionnaire that builds question cells by pairing each question
 * with its answer. fetchQuestions reads the repository's current value once, without observing it,
 * and copies a successful result into questionsLD. fetchAnswers posts an empty answer list and
 * then calls makeList. Because postValue delivers later on the main thread, makeList works on the
 * values questionsLD and answersLD already held before those posts.
 */
package com.seltafen.fitness.questionaire

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.QuestionnaireWrap
import com.seltafen.repository.core.CheckInRepository
import com.seltafen.repository.core.QuestionnaireRepository
import com.seltafen.repository.data.AnswerCell
import com.seltafen.repository.data.Question
import com.seltafen.repository.data.QuestionCell

class CheckInQuestionnaireViewModel(application: Application) :
    BaseQuestionnaireViewModel(application) {
    /**
     * If the repository LiveData has no value yet, or holds a failure, questionsLD is returned
     * unchanged and is not refilled later.
     */
    override fun fetchQuestions(): LiveData<List<Question>> {
        val resource: Resource<QuestionnaireWrap>? =
            QuestionnaireRepository.getCheckInQuestions().value
        if (resource != null && resource.isSuccessful()) {
            resource.data()?.questionnaire?.questions?.let { questions ->
                questionsLD.postValue(questions.toMutableList())
            }
        }
        return questionsLD
    }

    override fun fetchAnswers(): MutableLiveData<List<AnswerCell>> {
        CheckInRepository.getCheckIn("")

        val answers: MutableList<AnswerCell> = mutableListOf()
        answersLD.postValue(answers)
        // Do logic here to prefill answers
        makeList()

        return answersLD
    }

    /**
     * Clears questionCells and rebuilds it with one cell per question, in order. Each cell gets
     * the first answer whose qId matches the question id, or null. For example, questions 1 and 2
     * with one answer for 2 give the cells (q1, null) and (q2, answer).
     */
    fun makeList() {
        questionCells.clear()
        questionsLD.value?.forEach { question ->
            questionCells.add(
                QuestionCell(
                    question,
                    answersLD.value?.firstOrNull { it.qId == question.id },
                    null)
            )
        }

        // Options are added in a second pass through getOptions. A question with a null id gets
        // null options.
        questionCells.forEach {
            it.options = it.question.id?.let { it1 -> getOptions(it1) }
        }

    }

    override fun save(questionCell: QuestionCell) {

    }

}
