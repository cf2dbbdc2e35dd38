/*
 * Holds a date and a value as nullable strings, both defaulting to null.
 */
package com.seltafen.fitness.support.model.layoutModels

data class DailyEntryData (
    val date: String? = null,
    val value: String? = null
)
