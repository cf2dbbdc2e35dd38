/*
 * Holds a start value and an optional end value, each a string paired with a nullable ExerciseMax.
 */
package com.seltafen.fitness.modules.progress.model

import com.seltafen.repository.data.ExerciseMax

import java.io.Serializable

data class ProgressionExerciseValueModel(
  val startValue: Pair<String, ExerciseMax?>,
  val endValue:Pair<String, ExerciseMax?>? = null
) : Serializable
