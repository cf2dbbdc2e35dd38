package com.seltafen.fitness.modules.home.model

/**
 * Rows of the custom meal form, in list order: each ordinal is the row's index in the cell list.
 */
enum class AddNewMealItems {
    NAME,
    SERVING_HEADER,
    SERVING_VALUE,
    SERVING_UNIT,
    SERVING_SIZE,
    NUTRITION_HEADER,
    PROTEIN,
    FAT,
    CARBS,
    CALORIES
}
