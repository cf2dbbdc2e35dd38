/*
 * Sends one event to HubSpotApi on the IO dispatcher and awaits it, so logEvent suspends until the
 * request completes or fails.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.api.HubSpotApi
import com.seltafen.repository.model.hubspot.HubSpotRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class HubSpotRepositoryImpl(private val hubSpotApi: HubSpotApi) : HubSpotRepository {

    override suspend fun logEvent(
        header: String,
        eventName: String,
        eventValue: String
    ) {
        // Any Exception from building or awaiting the request is logged with Timber and not
        // rethrown. The Response itself is discarded without checking its status.
        withContext(Dispatchers.IO) {
            try{
                // The request body maps exactly one key, eventName, to eventValue.
                hubSpotApi.logEventAsync(header, HubSpotRequest(mapOf(Pair(eventName, eventValue)))).await()
            }catch (e: Exception)
            {
                Timber.e(e)
            }
        }

    }
}
