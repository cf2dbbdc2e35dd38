/*
 * NutritionConfig is a Model holding one Firestore flag, show_extra_calories, which defaults to
 * false.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class NutritionConfig(
    @set:PropertyName("show_extra_calories")
    @get:PropertyName("show_extra_calories")
    var showExtraCalories: Boolean? = false
) : Model()
