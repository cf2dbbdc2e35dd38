/*
 * Lists profile sections; each ordinal follows declaration order, so inserting an entry shifts the
 * ordinals of every later one.
 */
package com.seltafen.fitness.modules.profile.enums

enum class ProfileSection {
    MY_PROFILE,
    MEASUREMENTS,
    SETTINGS,
    GOOGLE_FIT,
    FITBIT,
    CONNECTED_APPS,
    ORDER_HISTORY,
    PURCHASE_HISTORY,
    TRAINER_PROFILE,
    ASSIGN_TRAINER_PROFILE,
    EXPLORE_RESOURCE,
    EXPLORE_PLANS,
    MANAGE_SUBSCRIPTION,
    CHANGE_PASSWORD,
    RATE_APP,
    SHARE,
    FEEDBACK,
    LOGOUT
}
