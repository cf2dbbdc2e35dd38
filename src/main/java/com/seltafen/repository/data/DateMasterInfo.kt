/*
 * Holds a record id paired with its integer day index.
 */
package com.seltafen.repository.data

data class DateMasterInfo(
    val id: String,
    // Day Index
    val dayIndex: Int
)
