/*
 * Declares Retrofit POST calls for account actions: restoring a Play subscription, deleting the
 * account and fetching user profiles by id. Each call sends the fb-token header and a caller-built
 * RequestBody. Each returns a Deferred Response, so HTTP errors arrive as an unsuccessful Response
 * rather than as an exception.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.account.DeleteAccountResponse
import com.seltafen.repository.model.account.RestorePlaySubResponse
import com.seltafen.repository.model.account.UserProfileByIdResponse

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AccountApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, not below the base
     * URL's path.
     */
    @POST("/rpc/restorePlaySub")
    fun getRestorePurchase(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<RestorePlaySubResponse>>

    @POST("rpc/deleteMe")
    fun deleteAccount(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<DeleteAccountResponse>>

    @POST("rpc/getUserProfileByIds")
    fun getUserProfileByIds(
        @Header("fb-token") token: String,
        @Body body: RequestBody
    ): Deferred<Response<UserProfileByIdResponse>>

}
