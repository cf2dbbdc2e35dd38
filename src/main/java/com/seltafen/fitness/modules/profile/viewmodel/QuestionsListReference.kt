/*
 * Gives callers a get/set handle on one ProfileQuestionnaireViewModel's questionsList; nothing is
 * cached here, so every get reads the view model's current value.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.repository.data.OnBoardingData

/**
 * Reads and writes the view model's questionsList; a set replaces it for all later readers.
 */
internal class QuestionsListReference(private val receiver: ProfileQuestionnaireViewModel) {
    public fun `get`(): OnBoardingData = receiver.questionsList
    public fun set(`value`: OnBoardingData) {
        receiver.questionsList = value
    }
}
