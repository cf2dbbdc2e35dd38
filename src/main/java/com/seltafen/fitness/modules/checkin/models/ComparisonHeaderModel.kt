/*
 * Plain holder of a required title with an optional key and value.
 */
package com.seltafen.fitness.modules.checkin.models

data class ComparisonHeaderModel (
  val title: String,
  val key: String?,
  val value: String?
  )
