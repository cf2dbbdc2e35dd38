/*
 * Fetches interstitials from the remote home API using the signed-in Firebase user's ID token, and
 * posts the outcome into one shared LiveData. It also decides on the device which interstitial may
 * be shown, from a per-interstitial show count and last-play time kept in preferences.
 * getInterstitials returns that LiveData at once, and the value arrives later through postValue.
 * getEligibleInterstitial only reads the stored counters, and updateRules records a showing, so it
 * must be called after each showing for the limits to take effect.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.model.home.Interstitial
import com.seltafen.repository.model.home.InterstitialRequest
import com.seltafen.repository.model.home.InterstitialResponse
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import timber.log.Timber
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

object HomeRepository : BaseRemoteRepository<BaseAggregateWrap>() {

    internal val interstitialLiveData = MutableLiveData<Resource<InterstitialResponse>>()
    fun getInterstitials(): LiveData<Resource<InterstitialResponse>> {
        // With no signed-in user or no token the coroutine returns without posting, so observers
        // keep whatever value was there before.
        launch {
            val request = InterstitialRequest(preference.getTrainerId())
            val token =
                FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.await()?.token ?: return@launch
            val deferred = homeApi.getInterstitials(token, request)
            val apiResponse: Result<InterstitialResponse?> = try {
                deferred.await().run {
                    if (isSuccessful) {
                        Result.Success(body(), code())
                    } else {
                        // The error body is read once into a string, and all three parsers below
                        // try the same text.
                        val errorBody = errorBody()?.source()?.readUtf8()
                        Timber.e(errorBody)
                        var errorMessage: String? = null

                        val builder = Moshi.Builder().build()
                        val defaultAdapter = builder.adapter(DefaultErrorResponse::class.java)
                        // Each parse swallows its own failure, so a body in one format still
                        // reaches the next parser.
                        try { errorMessage = defaultAdapter.fromJson(errorBody)?.message } catch (parseError: Exception) {}

                        val dynamicAdapter = builder.adapter(DynamicErrorResponse::class.java)
                        var dynamicMessage: String? = null
                        // All field message lists are merged into one string, e.g.
                        // {"a":["x","y"],"b":["z"]} becomes "x, y, z".
                        try { dynamicMessage = dynamicAdapter.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ") } catch (parseError: Exception) {}

                        val jsonApiAdapter = builder.adapter(JsonApiErrorResponse::class.java)
                        var jsonError: JsonApiErrorResponse? = null
                        try { jsonError = jsonApiAdapter.fromJson(errorBody) } catch (parseError: Exception) {}
                        val errors = jsonError?.errorList

                        // A JSON:API error list takes priority: each entry maps its source
                        // parameter ("" when absent) to its capitalized detail, and associate
                        // keeps the last entry for a repeated key. Otherwise the single "" key
                        // holds the default message, else the dynamic one, else "".
                        if (errors != null) {
                            Result.Failure(RequestException(code(), errors.associate {
                                val field = it.source?.parameter ?: ""
                                val detail = it.detail.capitalize()
                                Pair(field, detail)
                            }))
                        } else Result.Failure(RequestException(code(), mapOf("" to (errorMessage ?: dynamicMessage ?: ""))))
                    }
                }
            } catch (e: Exception) {
                // Connectivity exceptions are not logged, but they still become a Failure.
                if (e !is UnknownHostException && e !is SocketException && e !is SocketTimeoutException && e !is TimeoutException && e !is ConnectException)
                    Timber.tag("Network Request").e(e)
                Result.Failure(e)
            }

            // A Failure reaches observers as a new bare Exception, without the status code or the
            // field messages.
            when (apiResponse) {
                is Result.Success -> interstitialLiveData.postValue(Resource(apiResponse.body))
                is Result.Failure -> interstitialLiveData.postValue(Resource(Exception()))
            }
        }
        return interstitialLiveData
    }

    /**
     * Returns the first item in list order that is still under its show limit and past its wait
     * time.
     */
    fun getEligibleInterstitial(list: List<Interstitial>) : Interstitial? {
        list.forEach {
            // If the preference callback does not run before the check below, isTimeElapsed stays
            // false and the item is skipped.
            var totalTimes = -1
            var isTimeElapsed = false
            preference.getInterstitialRules(it.id) { times, lastPlay ->
                totalTimes = times
                // A lastPlay of -1 counts as never shown, so the wait is treated as over.
                isTimeElapsed = lastPlay == -1L
                if(lastPlay > -1) {
                    val timeElapsed = System.currentTimeMillis() - lastPlay
                    val minutes = it.rules?.minutes ?: Int.MAX_VALUE
                    // 60L makes the product a Long, so the default Int.MAX_VALUE minutes cannot
                    // overflow; it works out to a wait that is never reached.
                    val timeMs = minutes * 60L * 1000
                    isTimeElapsed = timeElapsed > timeMs
                }
            }
            val times = it.rules?.times ?: 1
            // E.g. rules.times = 3 with a stored count of 2 is eligible once the wait has passed,
            // and a stored count of 3 is not; without rules the limit is 1.
            if(times > totalTimes && isTimeElapsed) {
                return it
            }
        }
        return null
    }

    fun updateRules(interstitial: Interstitial) {
        preference.getInterstitialRules(interstitial.id) { times, _ ->
            val updatedTimes = if(times > 0) times + 1 else 1
            preference.saveInterstitialRules(interstitial.id, updatedTimes, System.currentTimeMillis())
        }
    }

    fun clear() {
        interstitialLiveData.postValue(null)
    }
}
