/*
 * Names two measurement keys and gives integer positions to unit categories.
 */
package com.seltafen.fitness.modules.profile.consts

object UnitsConstants {

    const val BODY_FAT_CONST = "Body_Fat"
    const val WEIGHT_CONST = "Weight"
    /**
     * The position constants are declared out of order, but together they cover each integer from
     * 2 to 11 exactly once.
     */
    const val WATER_POS_CONST = 5
    const val HEIGHT_POS_CONST = 3
    const val WEIGHT_POS_CONST = 2
    const val PERCENT_POS_CONST = 6
    const val FOOD_VOLUMNE_POS_CONTS = 7
    const val FOOD_WEIGHT_POS_CONTS = 8
    const val DISTANCE_POS_CONST = 9
    const val BLOOD_PRESSURE_POS_CONST = 10
    const val CHOLESTEROL_POS_CONST = 11
    const val CIRCUMFERENCE_POS_CONST = 4

}
