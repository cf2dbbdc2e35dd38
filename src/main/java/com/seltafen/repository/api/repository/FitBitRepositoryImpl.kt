/*
 * Implements FitBitRepository by forwarding each call to FitBitApi. The two token methods first
 * copy fields from a request object into a string map. Both then send that map through the same
 * getUserAccessToken call, so the grant_type value decides whether a code or a refresh token is
 * exchanged. Every other method passes its arguments through unchanged and returns the API's
 * Deferred.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.api.FitBitApi
import com.seltafen.repository.model.fitbit.FitBitActivityLogResponse
import com.seltafen.repository.model.fitbit.FitBitRefreshUserTokenRequest
import com.seltafen.repository.model.fitbit.FitBitUserActivityResponse
import com.seltafen.repository.model.fitbit.FitBitUserHeartRateResponse
import com.seltafen.repository.model.fitbit.FitBitUserTokenRequest
import com.seltafen.repository.model.fitbit.FitBitUserTokenResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

class FitBitRepositoryImpl(private val fitBitApi: FitBitApi) : FitBitRepository {

    override fun getUserAccessTokenAsync(
        authHeader: String?,
        fitBitUserTokenRequest: FitBitUserTokenRequest
    ): Deferred<Response<FitBitUserTokenResponse>> {
        // Keys are the wire names of the authorization-code exchange. Values come straight from
        // the request and may be null, since the map allows null values.
        val map: HashMap<String, String?> = HashMap()
        map["client_id"] = fitBitUserTokenRequest.clientId
        map["grant_type"] = fitBitUserTokenRequest.grantType
        map["redirect_uri"] = fitBitUserTokenRequest.redirectUri
        map["code"] = fitBitUserTokenRequest.authorizationCode
        // code_verifier goes out with code, so the verifier must be the one paired with the
        // challenge used when that code was issued.
        map["code_verifier"] = fitBitUserTokenRequest.codeVerifier
        return fitBitApi.getUserAccessToken(authHeader, map)
    }

    override fun refreshUserAccessToken(
        authHeader: String?,
        fitBitRefreshUserTokenRequest: FitBitRefreshUserTokenRequest?
    ): Deferred<Response<FitBitUserTokenResponse>> {
        // Only grant_type and refresh_token are sent here. A null request still yields both keys,
        // each mapped to null, rather than failing at this point.
        val map: HashMap<String, String?> = HashMap()
        map["grant_type"] = fitBitRefreshUserTokenRequest?.grantType
        map["refresh_token"] = fitBitRefreshUserTokenRequest?.refreshToken
        // This is the same endpoint as the initial exchange; only the map contents differ.
        return fitBitApi.getUserAccessToken(authHeader, map)
    }

    override fun getUserActivitiesData(
        token: String?,
        userId: String?,
        date: String?
    ): Deferred<Response<FitBitUserActivityResponse>> {
        return fitBitApi.getUserActivitiesData(token, userId, date)
    }

    override fun getUserHeartRateDate(
        token: String?,
        userId: String?,
        date: String?,
        period: String?
    ): Deferred<Response<FitBitUserHeartRateResponse>> {
        // The repository method name ends in Date but forwards to getUserHeartRateData; period is
        // passed through as given.
        return fitBitApi.getUserHeartRateData(token, userId, date, period)
    }

    override fun getIntraDayCaloriesData(
        token: String?,
        userId: String?
    ): Deferred<Response<Any>> {
        return fitBitApi.getIntraDayCaloriesData(token, userId)
    }

    /**
     * sort, limit and offset already hold the interface defaults when the caller omits them, for
     * example asc, 10 and 0.
     */
    override fun getActivityLogsFrom(
        authHeader: String?,
        userId: String?,
        start: String?,
        sort: String,
        limit: Int,
        offset: Int
    ): Deferred<Response<FitBitActivityLogResponse>> {
        return fitBitApi.getActivityLogsFrom(authHeader, userId, start, sort, limit, offset)
    }

    override fun revokeUserAccessToken(
        authHeader: String?,
        revokeToken: String?
    ): Deferred<Response<Any>> {
        return fitBitApi.revokeUserAccessToken(authHeader, revokeToken)
    }

}
