/*
 * Holds calorie, carb, fat and protein targets mapped to Firestore fields by PropertyName. Every
 * field defaults to 0.0, so any field absent from the document reads as zero.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class NutritionTarget(
  @get:PropertyName("calories")
  @set:PropertyName("calories")
  var calories: Double = 0.0,
  @get:PropertyName("carbs")
  @set:PropertyName("carbs")
  var carbs: Double = 0.0,
  @get:PropertyName("fat")
  @set:PropertyName("fat")
  var fat: Double = 0.0,
  @get:PropertyName("protein")
  @set:PropertyName("protein")
  var protein: Double = 0.0
) : Model()
