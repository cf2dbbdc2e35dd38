@file:JvmName("FoodSearchResultKt")

package com.seltafen.repository.model.fdc

/**
 * Nutrient ids compared against FoodNutrient.nutrient.id when building macros.
 */
const val FDC_PROTEIN_ID = 1003L
const val FDC_CAL_ID = 1008L
const val FDC_CARB_ID = 1005L
const val FDC_FAT_ID = 1004L


/**
 * dataType values that choose the portion and serving rules.
 */
const val TYPE_BRANDED = "Branded"
const val TYPE_SURVEY = "Survey"
const val TYPE_FOUNDATION = "Foundation"
const val TYPE_SR_LEGACY = "SR Legacy"
