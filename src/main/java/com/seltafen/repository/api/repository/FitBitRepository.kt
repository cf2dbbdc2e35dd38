/*
 * Declares the FitBit operations the app calls: exchanging an authorization code or a refresh
 * token for a FitBitUserTokenResponse, revoking a token, and reading activity, heart rate,
 * intraday calories and activity log data. Every method returns a Deferred that wraps a Retrofit
 * Response, so callers await it and then check the status and body themselves.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.model.fitbit.FitBitActivityLogResponse
import com.seltafen.repository.model.fitbit.FitBitRefreshUserTokenRequest
import com.seltafen.repository.model.fitbit.FitBitUserActivityResponse
import com.seltafen.repository.model.fitbit.FitBitUserHeartRateResponse
import com.seltafen.repository.model.fitbit.FitBitUserTokenRequest
import com.seltafen.repository.model.fitbit.FitBitUserTokenResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

interface FitBitRepository {
    fun getUserAccessTokenAsync(
        authHeader: String?,
        fitBitUserTokenRequest: FitBitUserTokenRequest
    ): Deferred<Response<FitBitUserTokenResponse>>

    fun refreshUserAccessToken(
        authHeader: String?,
        fitBitRefreshUserTokenRequest: FitBitRefreshUserTokenRequest?
    ): Deferred<Response<FitBitUserTokenResponse>>

    fun getUserActivitiesData(
        token: String?,
        userId: String?,
        date: String?
    ): Deferred<Response<FitBitUserActivityResponse>>

    fun getUserHeartRateDate(
        token: String?,
        userId: String?,
        date: String?,
        period: String?
    ): Deferred<Response<FitBitUserHeartRateResponse>>

    /**
     * The body type is Any, so callers get no typed model and must interpret the payload
     * themselves.
     */
    fun getIntraDayCaloriesData(
        token: String?,
        userId: String?
    ): Deferred<Response<Any>>

    fun revokeUserAccessToken(
        authHeader: String?,
        revokeToken: String?
    ): Deferred<Response<Any>>

    /**
     * When callers omit them, sort is asc, limit is 10 and offset is 0. Overrides cannot restate
     * defaults, so FitBitRepositoryImpl receives these same values.
     */
    fun getActivityLogsFrom(
  authHeader: String?,
  userId: String?,
  start: String?,
  sort: String = "asc",
  limit: Int = 10,
  offset: Int = 0
    ): Deferred<Response<FitBitActivityLogResponse>>
}
