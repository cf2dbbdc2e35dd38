package com.seltafen.fitness.questionaire

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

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
     * The switchMap result is discarded, so it is never observed and its lambda does not run from
     * this call; only the current questions LiveData is returned.
     */
    override fun fetchQuestions(): MutableLiveData<List<Question>> {
        QuestionnaireRepository.getCheckInQuestions()?.let { checkInQuestions ->
            Transformations.switchMap(checkInQuestions) { resource: Resource<QuestionnaireWrap> ->
                if (resource.isSuccessful()) {
                    resource.data()?.questionnaire?.questions
                        ?.let { questions ->
                            questionsLD.postValue(questions.toMutableList())
                        }
                }
                questionsLD
            }
        }
        return questionsLD
    }

    override fun fetchAnswers(): MutableLiveData<List<AnswerCell>> {
        // When the repository returns null, answers are left untouched and no cells are built.
        CheckInRepository.getCheckIn("") ?: return answersLD
        val answers: MutableList<AnswerCell> = mutableListOf()
        // postValue is asynchronous; the cells below match against the local empty list, so every
        // cell starts with a null answer.
        answersLD.postValue(answers)
        // Do logic here to prefill answers
        val list = mutableListOf<QuestionCell>()
        // Depends on questions already being present in the LiveData; if it is empty, initialize
        // gets an empty list.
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
