/*
 * Holds a workout's meta, source and start time mapped to Firestore fields. Each defaults to null,
 * and start_time keeps Firestore's Timestamp type unconverted.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

data class ODWorkoutAggregate(
    @get:PropertyName("meta")
    @set:PropertyName("meta")
    var meta: ODWorkoutMeta? = null,
    @get:PropertyName("source")
    @set:PropertyName("source")
    var source: String? = null,
    @get:PropertyName("start_time")
    @set:PropertyName("start_time")
    var start_time: Timestamp? = null
) : Model()
