/*
 * Wraps one ProfileQuestionnaireViewModel as a get and set pair over its userProfile property.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.modules.profile.models.UserProfile

/**
 * Reads and writes the view model's userProfile directly, so a set here replaces that profile for
 * every other reader.
 */
internal class BmiUserProfileReference(private val receiver: ProfileQuestionnaireViewModel) {
    /**
     * Each get reads the property again, so it reflects any earlier set.
     */
    public fun `get`(): UserProfile = receiver.userProfile
    public fun set(`value`: UserProfile) {
        receiver.userProfile = value
    }
}
