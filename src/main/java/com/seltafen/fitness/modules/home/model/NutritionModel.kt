/*
 * A nutrition entry holding a title, the Meals and the Macros progress, each optional.
 */
package com.seltafen.fitness.modules.home.model

import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.Meals

data class NutritionModel(
    val title: String? = "",
    val meals: Meals? = null,
    val nutritionProgress: Macros? = null
)
