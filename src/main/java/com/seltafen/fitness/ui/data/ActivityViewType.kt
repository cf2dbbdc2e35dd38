/*
 * Activity metrics, each pairing a storage key with the short label shown for it.
 */
package com.seltafen.fitness.ui.data

enum class ActivityViewType(val key:String,val displayString:kotlin.String) {
    STEPS("steps" , "Steps"),
    ENERGY_BURNED("energy" , "Energy"),
    DISTANCE_TRAVELLED("distance_travelled" , "Distance"),
    FLIGHTS_CLIMBED("flights" , "Flights"),
    MOVE_MINUTES("move_minutes" , "Move Min")
}
