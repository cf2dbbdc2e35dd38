/*
 * Describes one exercise by id, name and type, with value pairs keyed by string in typeValue; only
 * isBookmarked can change after construction.
 */
package com.seltafen.fitness.modules.progress.model

import java.io.Serializable

data class ProgressionExerciseModel(
  val exId         : String,
  val exName       : String,
  val type         : String,
  val typeValue    : HashMap<String, ProgressionExerciseValueModel>,
  var isBookmarked : Boolean = false
) : Serializable
