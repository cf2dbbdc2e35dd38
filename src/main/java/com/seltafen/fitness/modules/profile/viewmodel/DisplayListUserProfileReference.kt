/*
 * Wraps one ProfileQuestionnaireViewModel as a get and set pair over its userProfile property.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.modules.profile.models.UserProfile

/**
 * Accessor pair over the view model's userProfile; set replaces the shared instance.
 */
internal class DisplayListUserProfileReference(private val receiver: ProfileQuestionnaireViewModel) {
    /**
     * The property is read again on each get, so a value set earlier is what comes back.
     */
    public fun `get`(): UserProfile = receiver.userProfile
    public fun set(`value`: UserProfile) {
        receiver.userProfile = value
    }
}
