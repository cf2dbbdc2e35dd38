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

/**
 * Profile questionnaire view model with the same flow as the onboarding one. A forever observer
 * copies successful check-in question results into questionsLD. fetchAnswers turns the questions
 * currently set into answer-less cells for initialize. The source and observer are fields so that
 * each fetchQuestions call can swap sources and onCleared can detach them. Without that, the
 * repository would keep calling into a cleared view model.
 */
class ProfilQuestionnaireViewModel(application: Application) :
    BaseQuestionnaireViewModel(application) {
    /**
     * Holds the observed source so the observer can be removed from it later; it is null when
     * nothing is observed.
     */
    private var checkInQuestionsSource: LiveData<Resource<QuestionnaireWrap>>? = null
    /**
     * Only successful resources with a non-null question list reach questionsLD. Failures keep the
     * current questions.
     */
    private val checkInQuestionsObserver = Observer<Resource<QuestionnaireWrap>> { resource ->
        if (resource.isSuccessful()) {
            resource.data()?.questionnaire?.questions
                ?.let { questions ->
                    questionsLD.postValue(questions.toMutableList())
                }
        }
    }

    /**
     * Observes the repository check-in questions and posts successful results into the
     * questions LiveData, which is returned immediately.
     */
    override fun fetchQuestions(): MutableLiveData<List<Question>> {
        // A second call first removes the observer from the previous source, so two sources never
        // post into questionsLD at once.
        QuestionnaireRepository.getCheckInQuestions()?.let { checkInQuestions ->
            checkInQuestionsSource?.removeObserver(checkInQuestionsObserver)
            checkInQuestionsSource = checkInQuestions
            checkInQuestions.observeForever(checkInQuestionsObserver)
        }
        return questionsLD
    }

    override fun onCleared() {
        // Detaches before the base class clears, and the field is reset so a later removal is a
        // no-op.
        checkInQuestionsSource?.removeObserver(checkInQuestionsObserver)
        checkInQuestionsSource = null
        super.onCleared()
    }

    override fun fetchAnswers(): MutableLiveData<List<AnswerCell>> {
        // A null check-in result returns answersLD without posting the empty list or building
        // cells.
        CheckInRepository.getCheckIn("") ?: return answersLD
        val answers: MutableList<AnswerCell> = mutableListOf()
        answersLD.postValue(answers)
        // Do logic here to prefill answers
        val list = mutableListOf<QuestionCell>()
        // For example, three questions set in questionsLD give three cells, each with a null
        // answer, because the answers list is empty. Questions still pending are missed.
        this.questionsLD.value?.forEach { question ->
            list.add(
                    QuestionCell(
                            question,
                            answers.firstOrNull { it.qId == question.id },
                            null))
        }
        // Cells are handed to initialize in question order.
        initialize(list)

        return answersLD
    }

    override fun save(questionCell: QuestionCell) {
    }

}
