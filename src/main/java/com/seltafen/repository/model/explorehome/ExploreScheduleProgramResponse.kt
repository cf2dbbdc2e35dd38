package com.seltafen.repository.model.explorehome

/**
 * autotrial, when present, is the id of a trial the user may add next to the scheduled program.
 */
data class ExploreScheduleProgramResponse(
    val autotrial: String? = null
)
