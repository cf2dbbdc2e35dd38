/*
 * Loads the trainer's check-in questionnaire, keeps the visible questions of the types answered in
 * this flow, and exposes them as display cells. checkInQuestions switches onto the repository
 * LiveData. On a successful result it rebuilds the question list, attaches saved answers from an
 * optional CheckInWrap, builds each question's options, and has postList map everything into
 * checkInQuestionsLiveData. Edits come back through updateQuestion, which copies the answer into
 * the stored cell and republishes the list. Before the first successful load the list is null, so
 * lookups return null or empty and areMandatoryQuestionsAnswered returns true.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.seltafen.fitness.modules.checkin.models.ProfileQuestionnaireItemCell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.core.QuestionnaireRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.AnswerCell
import com.seltafen.repository.data.OptionCell
import com.seltafen.repository.data.QuestionCell
import com.seltafen.repository.data.QuestionType

open class BaseQuestionViewModel(val app: Application) : BaseScopeViewModel(
    app
) {

    private val checkInQuestionsLiveData = MutableLiveData<List<ProfileQuestionnaireItemCell>>()
    /**
     * This stays null until the first successful load, and it is shared with subclasses.
     */
    protected var checkInQuestions: MutableList<QuestionCell>? = null

    fun isCheckInQuestionnaireEnabled(): Boolean {
        return TrainerRepository.getTrainer()?.trainer?.checkinQuestionnaireEnabled == true
    }

    /**
     * Each call creates a new switchMap. A failed result leaves the list unchanged, but the same
     * LiveData is still returned.
     */
    fun checkInQuestions(checkInWrap: CheckInWrap? = null): LiveData<List<ProfileQuestionnaireItemCell>> {
        return Transformations.switchMap(QuestionnaireRepository.getCheckInQuestions()) {
            if (it.isSuccessful) {
                val allQuestions = mutableListOf<QuestionCell>()
                it.data()?.questionnaire?.questions?.forEach { question ->
                    allQuestions.add(QuestionCell(question, null, null))
                }

                // Measurables, photos, BMR and profile questions are left out, as are hidden
                // questions.
                checkInQuestions = allQuestions.filter {
                    it.question.type != QuestionType.MEASURABLES.value &&
                            it.question.type != QuestionType.PHOTOS.value &&
                            it.question.type != QuestionType.BMR.value &&
                            it.question.type != QuestionType.PROFILE.value &&
                            it.question.visible
                }.toMutableList()

                checkInQuestions?.forEach { cell ->
                    cell.question.id?.let { qId ->
                        checkInWrap?.checkIn?.answers?.get(qId)?.let { ansList ->
                            cell.answer = AnswerCell(qId, ansList.toList())
                        }
                    }
                    // Options are built after the saved answer is attached, so they show it selected.
                    cell.options = cell.question.id?.let { qId -> getOptions(qId) }
                }

                postList()
            }

            return@switchMap checkInQuestionsLiveData
        }
    }

    private fun postList() {
        val ansSize = checkInQuestions?.size
        val list = mutableListOf<ProfileQuestionnaireItemCell>()
        checkInQuestions?.forEachIndexed { index, questionCell ->
            questionCell.question.title?.let {
                // The answers are copied, so the scale formatting below changes only what is
                // displayed and not the stored answer.
                val answers = (questionCell.answer?.answers?.toMutableList()
                    ?: mutableListOf<String>())
                // For a scale question only the first answer gets "/step" appended; for example,
                // "7" with step 10 shows as "7/10".
                if (questionCell.question.type == QuestionType.SCALE.value)
                    answers.getOrNull(0)?.let { ans ->
                        answers[0] = ans + "/" + (questionCell.question.step)
                    }
                // The third argument is false only for the last index of the full list. Questions
                // without a title add no cell, but they still use up an index.
                list.add(
                    (
                        ProfileQuestionnaireItemCell(
                            it,
                            answers,
                            index != (ansSize ?: 1) - 1,
                            questionCell.question.type ?: "",
                            index,
                            questionCell.question.optional
                        )
                        )
                )
            }
        }
        // Because setValue is used here, this method must run on the main thread.
        checkInQuestionsLiveData.value = list
    }

    fun getQuestionCell(i: Int): QuestionCell? {
        return checkInQuestions?.getOrNull(i)
    }

    fun updateQuestion(question: QuestionCell) {
        // Questions are matched by id and only the answer is copied. The list is republished even
        // when no question matches.
        checkInQuestions?.find { it.question.id == question.question.id }?.apply {
            answer = question.answer
        }
        postList()
    }

    fun getOptions(questionId: String): List<OptionCell> {
        val cell = checkInQuestions?.find { it.question.id == questionId }
        val optionList = mutableListOf<OptionCell>()
        val options = mutableSetOf<String>()
        val ans = cell?.answer?.answers
        // The options are the union of the defined options and the given answers, without
        // duplicates and in that order, so an answer outside the defined options still shows. An
        // option is marked selected when it appears in the answers.
        cell?.question?.options?.let { options.addAll(it) }
        ans?.let { options.addAll(it) }
        options.forEach {
            optionList.add(OptionCell(it, ans?.contains(it) == true))
        }
        return optionList
    }

    fun areMandatoryQuestionsAnswered(): Boolean {
        checkInQuestions?.forEach {
            if (!it.question.optional) {
                // A mandatory question counts as unanswered if its answers are null or contain
                // only empty strings; for example, [""] makes this return false.
                if (it.answer?.answers == null || it.answer?.answers?.filter { it.isNotEmpty() }
                        .isNullOrEmpty()) {
                    return false
                }
            }
        }
        return true
    }
}
