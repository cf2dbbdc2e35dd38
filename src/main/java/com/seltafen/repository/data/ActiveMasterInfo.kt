/*
 * Immutable pair of an id and its start date, stored as a string.
 */
package com.seltafen.repository.data

data class ActiveMasterInfo(
    val id: String,
    val startDate: String
)
