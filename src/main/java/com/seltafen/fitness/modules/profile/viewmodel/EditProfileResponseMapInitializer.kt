/*
 * A shared no-argument factory for the edit-profile map whose values are typed Any.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.modules.profile.utils.UserProfileDataSource

/**
 * Returns a new empty mutable map on each call, keyed by profile data source.
 */
internal object EditProfileResponseMapInitializer :
    () -> MutableMap<UserProfileDataSource, Any> {
    override fun invoke(): MutableMap<UserProfileDataSource, Any> {
        // Values are non-null Any, so a source can only be stored with a real response.
        return mutableMapOf()
    }
}
