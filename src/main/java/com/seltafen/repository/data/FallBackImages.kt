/*
 * A Firestore-mapped pair of optional fallback image strings, one for nutrition and one for
 * workout.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Null defaults give the no-argument constructor that Firestore needs.
 */
data class FallBackImages(
        @get:PropertyName("nutritionImage")
        @set:PropertyName("nutritionImage")
        var nutritionImage: String? = null,
        @get:PropertyName("workoutImage")
        @set:PropertyName("workoutImage")
        var workoutImage: String? = null) : Model()
