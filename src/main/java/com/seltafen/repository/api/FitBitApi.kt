/*
 * Declares Retrofit calls for user tokens, activity, calorie and heart-rate data, and token
 * revocation. The token and revoke calls are form-encoded POSTs. The data calls are GETs that send
 * a caller-built Authorization value. Nullable path arguments still make Retrofit throw when null,
 * while null headers, queries and fields are simply left out.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.fitbit.FitBitActivityLogResponse
import com.seltafen.repository.model.fitbit.FitBitUserActivityResponse
import com.seltafen.repository.model.fitbit.FitBitUserHeartRateResponse
import com.seltafen.repository.model.fitbit.FitBitUserTokenResponse

import java.util.HashMap

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FitBitApi {

    /**
     * Retrofit rejects a FieldMap that holds a null value, so every entry the caller puts in the
     * map must be non-null.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    fun getUserAccessToken(
        @Header("Authorization") authHeader: String?,
        @FieldMap fitBitUserTokenRequest: HashMap<String, String?>
    ): Deferred<Response<FitBitUserTokenResponse>>

    @GET("1/user/{user-id}/activities/date/{date}.json")
    fun getUserActivitiesData(
        @Header("Authorization") token: String?,
        @Path("user-id") userId: String?,
        @Path("date") date: String?,
    ): Deferred<Response<FitBitUserActivityResponse>>

    /**
     * Only the user id varies. The date, detail level and time window are fixed in the path, so
     * every call fetches that same span. The body is left untyped as Any.
     */
    @GET("1/user/{user-id}/activities/calories/date/2021-04-20/1d/1min/time/10:00/18:00.json")
    fun getIntraDayCaloriesData(
        @Header("Authorization") authHeader: String?,
        @Path("user-id") userId: String?,
    ): Deferred<Response<Any>>

    /**
     * The leading slash resolves from the host root. Pages are walked by raising offset in steps
     * of limit, for example offset 0, then 20, with limit 20.
     */
    @GET("/1/user/{user-id}/activities/list.json")
    fun getActivityLogsFrom(
        @Header("Authorization") authHeader: String?,
        @Path("user-id") userId: String?,
        @Query("afterDate") afterDate: String?,
        @Query("sort") sort: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): Deferred<Response<FitBitActivityLogResponse>>

    /**
     * The date and period fill path segments, so both must be non-null even though the types allow
     * null.
     */
    @GET("1/user/{user-id}/activities/heart/date/{date}/{period}.json")
    fun getUserHeartRateData(
        @Header("Authorization") token: String?,
        @Path("user-id") userId: String?,
        @Path("date") date: String?,
        @Path("period") period: String?
    ): Deferred<Response<FitBitUserHeartRateResponse>>

    /**
     * A null revokeToken leaves the token field out of the form body entirely.
     */
    @FormUrlEncoded
    @POST("oauth2/revoke")
    fun revokeUserAccessToken(
        @Header("Authorization") authHeader: String?,
        @Field("token") revokeToken: String?
    ): Deferred<Response<Any>>
}
