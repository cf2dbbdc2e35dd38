/*
 * Sends analytics events to HubSpot only for trainer owners. It fetches the signed-in Firebase
 * user's ID token, then in a coroutine passes that token as the request header, along with the
 * event name and today's date. Nothing is sent when the user isn't an owner, nobody is signed in,
 * or the token is null.
 */
package com.seltafen.repository.hubspot

import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.api.repository.HubSpotRepository
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

object HubSpotManager : KoinComponent {

    private val hubSpotApi: HubSpotRepository by inject()
    private val appPreference: AppPreference by inject()

    suspend fun logEvent(header: String, eventName: String, eventValue: String) {
        hubSpotApi.logEvent(header, eventName, eventValue)
    }

    fun logHubSpotEvent(event: String) {
        if (appPreference.isTrainerOwner()) {
            // Passing false reuses a cached token unless it has expired, rather than forcing a
            // refresh.
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                ?.addOnSuccessListener { tokenResult ->
                    val token = tokenResult.token
                    if (token != null) {
                        CoroutineScope(Dispatchers.Main).launch {
                            val todayDate = DateHelper.getCurrentDate("yyyy-MM-dd")
                            logEvent(token, event, todayDate)
                        }
                    }
                }
        }
    }
}
