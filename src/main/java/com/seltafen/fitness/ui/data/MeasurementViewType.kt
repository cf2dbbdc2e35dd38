/*
 * Body measurements, each with a display label, a storage key and a unit suffix.
 */
package com.seltafen.fitness.ui.data

import com.seltafen.repository.util.UnitUtils

/**
 * units is computed once when the enum initializes; being var, it can be reassigned later.
 */
enum class MeasurementViewType(val displayText: String , val firestoreKey: String, var units: String) {
    WEIGHT("Weight" , "weight" , UnitUtils.getUnitSuffix(UnitUtils.UnitMap.WEIGHT)),
    WAIST("Waist", "waist" , UnitUtils.getUnitSuffix(UnitUtils.UnitMap.LENGTH)),
    BODY_FAT("Body Fat" , "body_fat" , "%"),
}
