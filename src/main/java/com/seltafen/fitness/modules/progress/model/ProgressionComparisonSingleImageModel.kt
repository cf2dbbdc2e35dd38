/*
 * Holds only the first check-in photo and its date string, a one-photo subset of the two-photo
 * model.
 */
package com.seltafen.fitness.modules.progress.model

import com.seltafen.fitness.modules.checkin.models.PhotoModel

import java.io.Serializable

data class ProgressionComparisonSingleImageModel(
  val firstCheckInPhoto: PhotoModel,
  val firstDate:String) : Serializable
