/*
 * Keeps the chosen unit system in SharedPreferences and converts values through per-quantity enum
 * entries that each carry a key, a factor and a display suffix. Lookups run both ways: a quantity
 * key selects a UnitMap entry, and a suffix maps back to a key. Conversion divides by the factor
 * to reach metric and multiplies to leave it, so the two calls are inverses.
 */
package com.seltafen.repository.util

import android.content.SharedPreferences
import org.koin.core.KoinComponent
import org.koin.core.inject

object UnitUtils : KoinComponent {
    /**
     * Resolved lazily by Koin on first use, so a SharedPreferences binding must be registered
     * before any preference method runs.
     */
    private val sharedPreferences by inject<SharedPreferences>()
    private const val KEY_SELECTED_UNIT_TYPE = "selected_unit_type"

    /**
     * Falls back to METRIC's value when nothing is stored; the elvis only guards the
     * platform-nullable return.
     */
    fun getSelectedUnitMeasure(): String {
        return sharedPreferences.getString(KEY_SELECTED_UNIT_TYPE, UnitMeasure.METRIC.value)
            ?: UnitMeasure.METRIC.value
    }

    fun getUnitSuffix(unitMap: UnitMap): String {
        return unitMap.unit
    }

    /**
     * Stores the string as given, without checking it against UnitMeasure; apply writes to disk in
     * the background.
     */
    fun setSelectedUnitMeasure(selectedUnitType: String) {
        sharedPreferences.edit().putString(KEY_SELECTED_UNIT_TYPE, selectedUnitType).apply()
    }

    fun getConvertedValue(value: Double, unitType: UnitMap): Double {
        return toMetricUnit(value, unitType)
    }

    /**
     * With every factor at 1f the result equals the input; a factor of 2 would turn 10.0 into 5.0,
     * and a factor of 0 gives Infinity rather than throwing.
     */
    fun toMetricUnit(value: Double, unitMap: UnitMap): Double = value / unitMap.conversion

    fun toRequiredUnit(value: Double, unitMap: UnitMap): Double {
        return unitMap.conversion * value
    }
    /**
     * Null, VALUE_NONE, VALUE_WATER or any unknown key yields NONE.
     */
    fun getUnitTypeFromUnitString(type: String?) : UnitMap {
        return when(type){
            VALUE_WEIGHT ->  UnitMap.WEIGHT
            VALUE_DISTANCE ->  UnitMap.DISTANCE
            VALUE_HEIGHT ->  UnitMap.HEIGHT
            VALUE_LENGTH ->  UnitMap.LENGTH
            VALUE_PERCENTAGE ->  UnitMap.PERCENTAGE
            VALUE_BLOOD_PRESSURE ->  UnitMap.BLOOD_PRESSURE
            VALUE_CHOLESTEROL ->  UnitMap.CHOLESTEROL
            VALUE_MEAL_WEIGHT ->  UnitMap.MEAL_WEIGHT
            VALUE_MEAL_VOLUME ->  UnitMap.MEAL_VOLUME
            else ->  { UnitMap.NONE}
        }
    }

    /**
     * The first matching suffix wins, so "cm" returns LENGTH's key before HEIGHT's is reached;
     * suffixes not listed, including "mmHg" and "mmol/L", fall to MEAL_WEIGHT's key.
     */
    fun unitToString(unit: String): String {
        return when (unit) {
            UnitMap.MEAL_WEIGHT.unit -> UnitMap.MEAL_WEIGHT.value
            UnitMap.MEAL_VOLUME.unit -> UnitMap.MEAL_VOLUME.value
            UnitMap.LENGTH.unit -> UnitMap.LENGTH.value
            UnitMap.WEIGHT.unit -> UnitMap.WEIGHT.value
            UnitMap.HEIGHT.unit -> UnitMap.HEIGHT.value
            UnitMap.PERCENTAGE.unit -> UnitMap.PERCENTAGE.value
            UnitMap.NONE.unit -> UnitMap.NONE.value
            UnitMap.DISTANCE.unit -> UnitMap.DISTANCE.value
            else -> UnitMap.MEAL_WEIGHT.value
        }
    }

    /**
     * Conversion and unit are vars on enum singletons, so changing them affects every caller
     * process-wide.
     */
    enum class UnitMap(val value: String, var conversion: Float, var unit: String) {
        HEIGHT(VALUE_HEIGHT, 1f, "cm"),
        WEIGHT(VALUE_WEIGHT, 1f, "kg"),
        LENGTH(VALUE_LENGTH, 1f, "cm"),
        MEAL_VOLUME(VALUE_MEAL_VOLUME, 1f, "ml"),
        MEAL_WEIGHT(VALUE_MEAL_WEIGHT, 1f, "g"),
        PERCENTAGE(VALUE_PERCENTAGE, 1f, "%"),
        NONE(VALUE_NONE, 1f, ""),
        DISTANCE(VALUE_DISTANCE, 1f, "km"),
        BLOOD_PRESSURE(VALUE_BLOOD_PRESSURE, 1f, "mmHg"),
        CHOLESTEROL(VALUE_CHOLESTEROL, 1f, "mmol/L")
    }
    enum class ImperialUnitMap (val value: String, var conversion: Float, var unit: String){
        HEIGHT(VALUE_HEIGHT, 1f, "cm"),
        WEIGHT(VALUE_WEIGHT, 1f, "kg"),
        LENGTH(VALUE_LENGTH, 1f, "cm"),
        MEAL_VOLUME(VALUE_MEAL_VOLUME, 1f, "ml"),
        MEAL_WEIGHT(VALUE_MEAL_WEIGHT, 1f, "g"),
        PERCENTAGE(VALUE_PERCENTAGE, 1f, "%"),
        NONE(VALUE_NONE, 1f, ""),
        DISTANCE(VALUE_DISTANCE, 1f, "km"),
        BLOOD_PRESSURE(VALUE_BLOOD_PRESSURE, 1f, "mmHg"),
        CHOLESTEROL(VALUE_CHOLESTEROL, 1f, "mmol/L")
    }

    fun getUnitSuffix(unitMap: ImperialUnitMap): String {
        return unitMap.unit
    }

}

const val VALUE_HEIGHT = "height"

const val VALUE_WEIGHT = "weight"

const val VALUE_LENGTH = "length"

const val VALUE_MEAL_VOLUME = "meal_volume"

const val VALUE_MEAL_WEIGHT = "meal_weight"

const val VALUE_PERCENTAGE = "percentage"

const val VALUE_NONE = "none"

const val VALUE_DISTANCE = "distance"

const val VALUE_BLOOD_PRESSURE = "blood_pressure"

const val VALUE_CHOLESTEROL = "cholesterol"

const val VALUE_WATER = "water"
