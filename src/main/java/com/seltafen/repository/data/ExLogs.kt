/*
 * Records one logged set as optional value, duration and weight plus a completion flag, each
 * mapped to the same-named Firestore field through annotated accessors.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class ExLogs(
    @get:PropertyName("value")
    @set:PropertyName("value")
    var value: Int? = null,
    @get:PropertyName("duration")
    @set:PropertyName("duration")
    var duration: Int? = null,
    @get:PropertyName("weight")
    @set:PropertyName("weight")
    var weight: Double? = null,
    @get:PropertyName("completed")
    @set:PropertyName("completed")
    var completed: Boolean? = false
) : Model()
