/*
 * Pairs a measurement with its graph entries and an optional goal, which defaults to null.
 */
package com.seltafen.fitness.modules.progress.model

import java.io.Serializable

data class ProgressGraphDataModel (
  var measurementModel: MeasurementModel,
  val graphValues: List<GraphEntryModel>,
  val goal: Float? = null
): Serializable
