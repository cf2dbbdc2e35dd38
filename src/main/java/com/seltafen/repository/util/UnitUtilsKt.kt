@file:JvmName("UnitUtilsKt")

package com.seltafen.repository.util

/**
 * Type names used by UnitUtils; the string form must stay stable wherever it is stored or sent.
 */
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
