package com.seltafen.repository.model.explorehome

/**
 * Adds the explore entry oid to the user's schedule from startDate. dayOffset is the picked day
 * counted from the first day of the entry (null for an automatic trial). The meal plan call names
 * the company in organization instead of trainerId.
 */
data class ExploreScheduleProgramRequest(
    val trainerId: String? = null,
    val oid: String,
    val startDate: String,
    val type: String? = null,
    val dayOfWeek: Int? = null,
    val isAutomatic: Boolean = false,
    val dayOffset: Int? = null,
    val organization: String? = null
)
