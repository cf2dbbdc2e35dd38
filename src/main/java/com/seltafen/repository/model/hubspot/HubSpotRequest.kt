package com.seltafen.repository.model.hubspot

/**
 * Contact properties to set, name to value.
 */
data class HubSpotRequest(
    val properties: Map<String, String>
)
