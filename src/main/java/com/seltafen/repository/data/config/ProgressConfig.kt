/*
 * Holds card limits for measurements and exercises, read from snake_case Firestore fields.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

/**
 * Null defaults mean a limit that is never set stays null.
 */
data class ProgressConfig(
    @get:PropertyName("measurement_card_limit")
    @set:PropertyName("measurement_card_limit")
    var measurement_card_limit: Int? = null,
    @get:PropertyName("exercise_card_limit")
    @set:PropertyName("exercise_card_limit")
    var exercise_card_limit: Int? = null
)
