/*
 * Wraps one ProfileQuestionnaireViewModel as a get and set pair over its non-null user property.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.repository.data.User

/**
 * Reads and writes the view model's user field directly.
 */
internal class QuestionnaireUserReference(private val receiver: ProfileQuestionnaireViewModel) {
    public fun `get`(): User = receiver.user
    public fun set(`value`: User) {
        receiver.user = value
    }
}
