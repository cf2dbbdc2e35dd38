/*
 * Groups a list of logged sets with a Firestore timestamp, mapped to the "sets" and "date" fields.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

data class ExerciseInfo(
    @get:PropertyName("sets")
    @set:PropertyName("sets")
    var sets: MutableList<ExLogs>? = null,
    @get:PropertyName("date")
    @set:PropertyName("date")
    var date: Timestamp? = null
) : Model()
