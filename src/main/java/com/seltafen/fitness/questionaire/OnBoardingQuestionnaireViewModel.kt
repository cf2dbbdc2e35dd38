/*
 * Loads onboarding questions by observing the repository's check-in questions LiveData with
 * observeForever, which has no lifecycle owner. Each successful result is copied into questionsLD.
 * The observed source is kept in a field so that a repeated fetchQuestions call and onCleared can
 * detach the observer. fetchAnswers posts an empty answer list and passes initialize one cell for
 * each question currently set in questionsLD.
 */
package com.seltafen.fitness.questionaire

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.QuestionnaireWrap
import com.seltafen.repository.core.CheckInRepository
import com.seltafen.repository.core.QuestionnaireRepository
import com.seltafen.repository.data.AnswerCell
import com.seltafen.repository.data.Question
import com.seltafen.repository.data.QuestionCell

class OnBoardingQuestionnaireViewModel(application: Application) :
    BaseQuestionnaireViewModel(application) {
    /**
     * The LiveData currently observed. It is null before the first fetch and after clearing.
     */
    private var checkInSource: LiveData<Resource<QuestionnaireWrap>>? = null
    /**
     * Failed results are ignored, leaving the earlier questions in place. A success with null
     * questions posts nothing.
     */
    private val checkInObserver = Observer<Resource<QuestionnaireWrap>> { resource ->
        if (resource.isSuccessful()) {
            resource.data()?.questionnaire?.questions
                ?.let { questions ->
                    questionsLD.postValue(questions.toMutableList())
                }
        }
    }

    /**
     * The check-in questions are observed until this view model is cleared; the current questions
     * LiveData is returned and filled when they arrive.
     */
    override fun fetchQuestions(): MutableLiveData<List<Question>> {
        // Nothing changes if the repository returns null. Otherwise the old source is detached
        // first, so only one source delivers into questionsLD.
        QuestionnaireRepository.getCheckInQuestions()?.let { checkInQuestions ->
            checkInSource?.removeObserver(checkInObserver)
            checkInSource = checkInQuestions
            checkInQuestions.observeForever(checkInObserver)
        }
        return questionsLD
    }

    override fun onCleared() {
        // Without this removal, the repository LiveData would keep the observer, and through it
        // this view model, after clearing.
        checkInSource?.removeObserver(checkInObserver)
        checkInSource = null
        super.onCleared()
    }

    override fun fetchAnswers(): MutableLiveData<List<AnswerCell>> {
        // When getCheckIn returns null, nothing is posted and answersLD is returned unchanged.
        CheckInRepository.getCheckIn("") ?: return answersLD
        val answers: MutableList<AnswerCell> = mutableListOf()
        answersLD.postValue(answers)
        // Do logic here to prefill answers
        val list = mutableListOf<QuestionCell>()
        // Uses only questions already set, not ones still pending from postValue. With the empty
        // answers list, every cell gets a null answer.
        this.questionsLD.value?.forEach { question ->
            list.add(QuestionCell(
                    question,
                    answers.firstOrNull { it.qId == question.id },
                    null))
        }
        initialize(list)

        return answersLD
    }

    override fun save(questionCell: QuestionCell) {
    }

}
