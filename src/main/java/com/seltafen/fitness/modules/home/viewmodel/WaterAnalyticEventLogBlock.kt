/*
 * Carries one analytics event as three captured strings and sends it to HubSpotManager when run as
 * a suspend block on a coroutine scope.
 */
package com.seltafen.fitness.modules.home.viewmodel

import com.seltafen.repository.hubspot.HubSpotManager
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Suspend block that sends one event to HubSpotManager, built from the header, name and value it
 * captured.
 */
internal class WaterAnalyticEventLogBlock(
    private val header: String,
    private val eventName: String,
    private val eventValue: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception from logging is caught and only logged, so it never fails the calling
        // coroutine.
        try {
            // The three strings are passed unchanged, in constructor order: header, name, value.
            HubSpotManager.logEvent(header, eventName, eventValue)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
