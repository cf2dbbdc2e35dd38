/*
 * Declares a single suspending call that reports one named event with its value.
 */
package com.seltafen.repository.api.repository

interface HubSpotRepository {
    suspend fun logEvent(header: String, eventName: String, eventValue: String)
}
