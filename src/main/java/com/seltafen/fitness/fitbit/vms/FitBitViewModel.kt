/*
 * Runs FitBit repository calls in coroutines launched from the scope that BaseScopeViewModel
 * supplies, one coroutine per public call. Each repository method returns a Deferred Retrofit
 * Response, and the private awaitResult extension turns it into a Result. That Result is either
 * Success with body and status code, or Failure holding a RequestException built from the error
 * body or the exception that was thrown. Token refresh authenticates with a Basic header built
 * once per instance, and on success passes the returned token pair to FitBitApiManager for
 * storage.
 */
package com.seltafen.fitness.fitbit.vms

import android.app.Application
import android.util.Base64
import android.util.Log
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.repository.FitBitRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.FitBitInfo
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.model.fitbit.FitBitRefreshUserTokenRequest
import com.seltafen.repository.model.fitbit.FitBitUserActivityResponse
import com.seltafen.repository.model.fitbit.FitBitUserHeartRateResponse
import com.seltafen.repository.model.fitbit.FitBitUserTokenResponse
import com.seltafen.repository.util.ProofKeyCodeExchangeUtil
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.SecureRandom
import java.util.concurrent.TimeoutException

class FitBitViewModel(private val app: Application, private val fitBitRepository: FitBitRepository) :
    BaseScopeViewModel(app) {

    private val REDIRECT_URI = "com.seltafen.fitness://fitbit"
    /**
     * Generated once per view model instance, so every use within one instance sees the same
     * random verifier.
     */
    private val CODE_VERIFIER =
        ProofKeyCodeExchangeUtil.generateRandomCodeVerifier(SecureRandom(), ProofKeyCodeExchangeUtil.DEFAULT_CODE_VERIFIER_ENTROPY)
    /**
     * NO_WRAP keeps the Base64 output on one line, since a line break inside an Authorization
     * header value would make the header invalid.
     */
    private val FITBIT_AUTH_HEADER_BASIC =
        String.format(
            "%s %s",
            "Basic",
            Base64.encodeToString(
                "YOUR_FITBIT_CLIENT_ID:YOUR_FITBIT_CLIENT_SECRET"
                    .toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            )
        )

    fun getUserHeartRateData(token: String, userId: String, date: String, period: String) {
        launch {
            // Network failures arrive here as Result.Failure rather than as thrown exceptions,
            // because awaitResult catches them.
            val result = fitBitRepository.getUserHeartRateDate(token, userId, date, period).awaitResult()

            if (result is Result.Success) {
                result.body
            } else if (result is Result.Failure) {
            }
        }
    }

    fun getUserActivitiesData(token: String, userId: String, date: String) {
        launch {
            val result = fitBitRepository.getUserActivitiesData(token, userId, date).awaitResult()

            if (result is Result.Success) {
                result.body
            } else if (result is Result.Failure) {
            }
        }
    }

    fun refreshUserAccessToken() {
        launch {
            // If the current user, the FitBit info or its refresh token is null, the request is
            // sent with an empty string as the refresh token.
            val request = FitBitRefreshUserTokenRequest("refresh_token", UserRepository.getCurrentUser()?.user?.fitBitInfo?.refreshToken ?: "")
            val result = fitBitRepository.refreshUserAccessToken(FITBIT_AUTH_HEADER_BASIC, request).awaitResult()

            if (result is Result.Success) {
                result.body?.let { Log.d("Fitbit Auth response", it.toString()) }
                // The used refresh token is spent, so the new pair replaces the stored one.
                result.body?.let { FitBitApiManager.saveUserAccessToken(FitBitInfo(it.accessToken, it.refreshToken, it.userId)) }
            } else if (result is Result.Failure) {
            }
        }
    }

    // Awaits the call and maps the response, error body or thrown exception to a Result
    private suspend fun <T> Deferred<Response<T>>.awaitResult(): Result<T> {
        return try {
            val response = await()
            if (response.isSuccessful) {
                Result.Success(response.body(), response.code())
            } else {
                // Reading the source consumes the error body, so it is read once and the same
                // string is tried against three error shapes.
                val errorString = response.errorBody()?.source()?.readUtf8()
                Timber.e(errorString)
                val moshi = Moshi.Builder().build()
                // Each parse sits in its own try, so a shape mismatch only leaves that value null
                // instead of aborting the other attempts.
                val defaultMessage = try {
                    moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString)?.message
                } catch (e: Exception) {
                    null
                }
                var dynamicMessage: String? = null
                try {
                    // Joins every message from every field, e.g. errors {"name": ["too short"],
                    // "email": ["invalid"]} gives "too short, invalid".
                    dynamicMessage = moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!
                        .errors.values.flatten().joinToString(", ")
                } catch (e: Exception) {
                }
                var jsonApiError: JsonApiErrorResponse? = null
                try {
                    jsonApiError = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)
                } catch (e: Exception) {
                }
                // A JSON:API error list, when present, takes priority over both plain messages.
                val errorList = jsonApiError?.errorList
                if (errorList != null) {
                    Result.Failure(
                        RequestException(
                            response.code(),
                            errorList.associate { (it.source?.parameter ?: "") to it.detail.capitalize() }
                        )
                    )
                } else {
                    // Falls back to one entry under the key "", preferring the default message,
                    // then the joined dynamic messages, then an empty string.
                    Result.Failure(
                        RequestException(
                            response.code(),
                            mapOf("" to (defaultMessage ?: dynamicMessage ?: ""))
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Connectivity exceptions skip logging, but every caught exception is still returned
            // as a Failure.
            if (e !is UnknownHostException && e !is SocketException &&
                e !is SocketTimeoutException && e !is TimeoutException &&
                e !is ConnectException
            ) {
                Timber.tag("Network Request").e(e)
            }
            Result.Failure(e)
        }
    }
}
