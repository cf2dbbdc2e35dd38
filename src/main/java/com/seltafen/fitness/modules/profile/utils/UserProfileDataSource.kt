package com.seltafen.fitness.modules.profile.utils

/**
 * Distinguishes two profile data sources, profile and tags, with no attached data.
 */
enum class UserProfileDataSource {
    PROFILE,
    TAGS,
}
