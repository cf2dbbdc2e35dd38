/*
 * Holds the first and last check-in photos and their date strings, so that both ends of a range
 * travel together.
 */
package com.seltafen.fitness.modules.progress.model

import com.seltafen.fitness.modules.checkin.models.PhotoModel

import java.io.Serializable

data class ProgressionComparisonImageModel(
  val firstCheckInPhoto: PhotoModel,
  val lastCheckInPhoto: PhotoModel,
  val firstDate:String,
  val lastDate:String) : Serializable
